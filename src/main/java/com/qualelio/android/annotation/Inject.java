package com.qualelio.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method whose body the transform replaces with code that returns a matching Provider.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Inject {
    /**
     * 强制注入：true 时没有 Provider 则编译失败，false 时方法保持不变
     */
    boolean force() default true;
}
