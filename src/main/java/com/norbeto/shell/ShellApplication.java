/*
 * Hands the base context and the subclass's host package name to ShellHelper as soon as the
 * context attaches. It then forwards onCreate so that the loaded host Application also gets
 * onCreate.
 */
package com.norbeto.shell;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

public abstract class ShellApplication extends Application {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.d("ShellApplication","process mame:"+Application.getProcessName());
        }

        // hostPackageName() is called this early, so subclasses must answer without relying on
        // initialisation.
        ShellHelper.attachBaseContext(base, hostPackageName());

    }

    /**
     * 宿主包名
     */
    public abstract String hostPackageName();

    @Override
    public void onCreate() {
        super.onCreate();
        ShellHelper.onCreate();
    }
}
