/*
 * String.valueOf turns a null message into the text "null", so Log always gets a string.
 */
package com.ixnevel.corelib.utils;

import android.util.Log;

/**
 * Log lines of the app under one tag.
 */
public class LogUtils {

    private static final String TAG = "XSLog";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
