package com.altalin.logutil;

import android.util.Log;

/**
 * Writes debug and error lines to android.util.Log under one tag.
 */
public class LogUtil {
    private final String tag;

    public LogUtil(String tag) {
        this.tag = tag;
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }

    public void e(String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
