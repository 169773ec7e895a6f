/*
 * Static wrappers over android.util.Log. Each passes the message through String.valueOf, so a null
 * message is logged as the text "null".
 */
package com.teltetix.utils;

import android.util.Log;

public class Logger {
    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    /**
     * log writes at info level, unlike the other three.
     */
    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
