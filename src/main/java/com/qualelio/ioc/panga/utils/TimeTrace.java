/*
 * Shared stopwatch for a build. start sets the origin, each trace logs the time since start and
 * since the previous mark, and finish logs the total. All output depends on LogUtil debug being
 * on.
 */
package com.qualelio.ioc.panga.utils;

import java.util.Locale;

/**
 * 用于记录从开始到结束编译所花费的时间
 */
public class TimeTrace {
    private static final String TAG = "TimeTrace";
    private long mStartTime;
    private long mLastTime;
    private String mLastTag;

    private TimeTrace() {
        mStartTime = 0;
        mLastTime = 0;
    }

    private static volatile TimeTrace sInstance;

    /**
     * Lazily creates the one shared instance with double-checked locking.
     */
    public static TimeTrace get() {
        if (sInstance == null) {
            synchronized (TimeTrace.class) {
                if (sInstance == null) {
                    sInstance = new TimeTrace();
                }
            }
        }
        return sInstance;
    }

    public void start() {
        mStartTime = System.currentTimeMillis();
        mLastTag = "start";
        mLastTime = mStartTime;
    }

    public void finish() {
        long curTime = System.currentTimeMillis();
        LogUtil.log(TAG, String.format(Locale.getDefault(), "结束，总耗时 %d", curTime - mStartTime));
    }

    public void trace(String tag) {
        long curTime = System.currentTimeMillis();
        LogUtil.log(TAG, String.format(Locale.getDefault(), "start--%s，总耗时 %d", tag, curTime - mStartTime));
        // The step time runs from the last mark, which is "start" right after start(). For
        // example, start at 1000 ms and traces at 1300 and 1450 log 300 and then 150.
        LogUtil.log(TAG, String.format(Locale.getDefault(), "%s--%s，耗时 %d", mLastTag, tag, curTime - mLastTime));
        mLastTag = tag;
        mLastTime = curTime;
    }

}
