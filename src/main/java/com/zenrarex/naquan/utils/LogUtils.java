/*
 * Forwards log calls to android.util.Log: the tag-and-message methods log at debug, info, warn or
 * error, while the Throwable methods log at error under TAG with the stack trace.
 */
package com.zenrarex.naquan.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. Several names log at the same level: d = debug,
 * e = error = logError = logException.
 */
public class LogUtils {
    /**
     * Used only by the Throwable forms, which take no tag of their own.
     */
    private static final String TAG = "Naquan";

    public static void d(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null", so Log always receives a non-null
        // message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        // getMessage() may be null, for example for many NullPointerExceptions; passing e as the
        // third argument still logs the full stack trace.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(Throwable e) {
        e(e);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    public static void logError(Throwable e) {
        e(e);
    }

    public static void logException(Throwable e) {
        e(e);
    }
}
