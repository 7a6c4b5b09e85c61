/*
 * Writes debug lines under one fixed tag, and tells whether that tag is loggable at debug level.
 */
package com.melrolor.group.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "ty_sdk";

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
