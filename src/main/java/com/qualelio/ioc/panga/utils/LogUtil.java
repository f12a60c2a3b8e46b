/*
 * Prints messages with a fixed prefix to standard output, but only after setDebug(true); by
 * default every call is dropped.
 */
package com.qualelio.ioc.panga.utils;

/**
 * 日志帮助类
 */
public class LogUtil {

    private static final String TAG = "Gradle-Panga: ";
    private static boolean sDebug = false;

    /**
     * Joins the tag and message with " : " before the debug check.
     */
    public static void log(String tag, String msg) {
        log(tag + " : " + msg);
    }

    public static void log(String logText) {
        if (sDebug) {
            System.out.println(TAG + logText);
        }
    }

    public static void setDebug(boolean debug) {
        LogUtil.sDebug = debug;
    }
}
