package com.m4399.stat.helpers;

import android.util.Log;

/**
 * Log of the stat SDK: e for errors, b for debug and c for info lines.
 */
public class MLog {
    private static final String TAG = "StatSdk";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }

    public static void e(Throwable t) {
        Log.e(TAG, "", t);
    }

    public static void b(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void c(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
