package com.qualelio.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class that serves @Inject methods whose return type it subtypes.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Provider {
    /**
     * 是否强制替换：多个 Provider 匹配时，override 为 true 的那个胜出
     */
    boolean override() default false;
}
