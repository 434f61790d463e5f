/*
 * Supplies the host package name to the shell base class. On creation, after that base work, it
 * records the host's installed version code and registers a receiver for one command broadcast
 * action.
 */
package com.m4399.gamecenter.shell;

import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.norbeto.shell.ShellApplication;

/**
 * Shell的Application
 */
public class FastPlayApp extends ShellApplication {
    public static final String HOST_PACKAGE_NAME = "com.m4399.gamecenter";

    /**
     * Stays 0 when the host isn't installed or the lookup throws, because the exception is
     * ignored; treat 0 as unknown.
     */
    public static int HOST_VERSION_CODE = 0;

    @Override
    public void onCreate() {
        // The base onCreate runs first, so the host Application's onCreate happens before the
        // version lookup.
        super.onCreate();
        try {
            PackageInfo packageInfo =
                    getPackageManager().getPackageInfo(HOST_PACKAGE_NAME, 0);
            HOST_VERSION_CODE = packageInfo.versionCode;
        } catch (Exception e) {
        }

        //注册命令广播接收器
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.m4399.gamecenter.shell.BroadcastReceiver.Cmd");
        // Only senders holding the signature permission can deliver this broadcast.
        registerReceiver(new ShellBroadcastReceiver(), intentFilter, "com.m4399.gamecenter.signature", null);
    }

    @Override
    public String hostPackageName() {
        return HOST_PACKAGE_NAME;
    }
}
