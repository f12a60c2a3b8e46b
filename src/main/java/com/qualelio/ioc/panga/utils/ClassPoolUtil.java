/*
 * Wraps Javassist lookups so that a missing class or method prints its stack trace and becomes an
 * unchecked IllegalStateException, letting callers skip handling the checked NotFoundException.
 */
package com.qualelio.ioc.panga.utils;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;

/**
 * Class 帮助类
 */
public class ClassPoolUtil {

    /**
     * The lookup matches on both name and JVM descriptor, so an overload with a different
     * signature is not found.
     */
    public static CtMethod getMethod(CtClass ctClass, String name, String desc) {
        try {
            return ctClass.getMethod(name, desc);
        } catch (NotFoundException e) {
            e.printStackTrace();
            throw new IllegalStateException("获取 " + name + "异常");
        }
    }

    public static CtClass getCtClass(ClassPool pool, String className) {
        try {
            return pool.getCtClass(className);
        } catch (NotFoundException e) {
            e.printStackTrace();
            throw new IllegalStateException("获取 " + className + "异常");
        }
    }
}
