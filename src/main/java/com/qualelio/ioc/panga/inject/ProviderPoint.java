/*
 * Value object for one provider class. It holds the dotted name used for subtype matching and the
 * generated "new" expression, whether injection goes through a generated singleton, and whether it
 * beats a plain provider of the same type.
 */
package com.qualelio.ioc.panga.inject;

public class ProviderPoint {

    /**
     * Provider 类名
     */
    private String mClassName;

    /**
     * 是否单例
     */
    private boolean mSingleton;

    /**
     * 是否强制替换
     */
    private boolean mOverride;

    public ProviderPoint(String className, boolean singleton, boolean override) {
        mClassName = className;
        mSingleton = singleton;
        mOverride = override;
    }

    public String getClassName() {
        return mClassName;
    }

    public boolean isSingleton() {
        return mSingleton;
    }

    public boolean isOverride() {
        return mOverride;
    }

    @Override
    public String toString() {
        return "className: " + mClassName + ", singleton: " + mSingleton + ", override: " + mOverride;
    }
}
