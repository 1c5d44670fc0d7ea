/*
 * Thin wrappers over android.util.Log, one per level; e is another name for error.
 */
package com.obletec.bplusc.util;

import android.util.Log;

/**
 * 日志输出
 */
public final class Logger {
    private Logger() {
    }

    /** 日志直接写入 android.util.Log，无需准备 */
    public static void init() {
    }

    public static void verbose(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    /**
     * The throwable is passed on so that Log appends its stack trace.
     */
    public static void logException(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
