/*
 * Holds the transform's two switches: whether injection runs, which is on by default, and whether
 * it prints debug logs, which is off by default.
 */
package com.qualelio.ioc.panga;

/**
 * The "pangeConfig" extension: pangeConfig { enable true; debug false }
 */
public class Config {
    /**
     * 是否开启注入
     */
    private boolean mEnable = true;

    /**
     * 是否输出日志
     */
    private boolean mDebug = false;

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }
}
