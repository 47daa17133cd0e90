/*
 * Static wrappers send messages to the Android log under one shared tag at debug, info, warn or
 * error level. The two debug variants that take a Throwable also log its stack trace.
 */
package com.renbetix.ui;

import android.util.Log;

public class Logger {
    static final String TAG = "[RevMob]";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void debug(String msg, Throwable ex) {
        Log.d(TAG, msg, ex);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void debugWithError(String msg, Throwable ex) {
        Log.d(TAG, msg, ex);
    }
}
