/*
 * Value object for one method whose body is to be replaced. It records the input its class came
 * from, the owning class, the method name and descriptor used to find the method in the ClassPool,
 * the dotted return type used to match providers, and whether a missing provider is an error.
 */
package com.qualelio.ioc.panga.inject;

import com.qualelio.ioc.panga.input.Input;

import org.objectweb.asm.Type;

public class InjectPoint {

    /**
     * 注入点类源码：isDir/isJar
     */
    private Input mClassSource;

    /**
     * 注入点类名
     */
    private String mClassName;

    /**
     * 注入点方法名
     */
    private String mMethodName;

    /**
     * 注入点方法参数描述
     */
    private String mMethodDesc;

    /**
     * 返回值类型
     */
    private String mReturnClass;

    /**
     * 是否强制
     */
    private boolean mForce;

    /**
     * The return type is converted once with Type.getClassName, so "Lcom/x/Foo;" is stored as
     * "com.x.Foo", the dotted name used for ClassPool lookups.
     */
    public InjectPoint(Input classSource, String className, String methodName, String methodDesc, Type returnClass, boolean force) {
        mClassSource = classSource;
        mClassName = className;
        mMethodName = methodName;
        mMethodDesc = methodDesc;
        mReturnClass = returnClass.getClassName();
        mForce = force;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getMethodName() {
        return mMethodName;
    }

    public boolean isForce() {
        return mForce;
    }

    public String getReturnClass() {
        return mReturnClass;
    }

    public String getMethodDesc() {
        return mMethodDesc;
    }

    public Input getClassSource() {
        return mClassSource;
    }

    @Override
    public String toString() {
        // Dereferences the class source and its file, so this throws for a point built with a null
        // source.
        return "classSourceType: " + mClassSource.getType() + ", sourcePath: " + mClassSource.getFile().getAbsolutePath() + ", sourceName: " + mClassSource.getName() + ", className: " + mClassName + ", methodName: " + mMethodName + ", returnClass: " + mReturnClass + ", force: " + mForce;
    }
}
