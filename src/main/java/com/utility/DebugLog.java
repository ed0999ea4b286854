package com.utility;

import android.util.Log;

/**
 * Log output of the app, written only while DEBUG is on. Messages go under one tag; a null message
 * is logged as "null".
 */
public class DebugLog {
    private static final String TAG = "DebugLog";

    public static boolean DEBUG = true;

    public static void logd(String message) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void logi(String message) {
        if (DEBUG) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void loge(String message) {
        if (DEBUG) {
            Log.e(TAG, String.valueOf(message));
        }
    }

    public static void loge(Throwable throwable) {
        if (DEBUG) {
            Log.e(TAG, String.valueOf(throwable != null ? throwable.getMessage() : null), throwable);
        }
    }
}
