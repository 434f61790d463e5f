/*
 * Holds the application context that every support helper reads; init must run before them.
 */
package cn.m4399.gamebox.support;

import android.content.Context;

public class AlContext {
    static Context appContext;

    public static void init(Context context) {
        appContext = context;
        AlLog.init("Account-Sync", "release");
    }

    public static Context appContext() {
        return appContext;
    }
}
