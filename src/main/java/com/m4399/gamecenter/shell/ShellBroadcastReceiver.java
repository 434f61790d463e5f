/*
 * Receives integer commands in the "key_cmd" extra and may terminate this app's processes. Command
 * 1 compares the installed versionCode of a fixed package with FastPlayShellApp.HOST_VERSION_CODE.
 * Command 2 kills unconditionally. Any other value, including a missing extra read as 0, does
 * nothing.
 */
package com.m4399.gamecenter.shell;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.List;

import timber.log.MyLog;

/**
 * 接收广播.
 * <p>
 * 接收游戏宝盒的广播命令，执行操作
 */

public class ShellBroadcastReceiver extends BroadcastReceiver {

    private static final String KEY_CMD = "key_cmd";

    private static final int CMD_CHECK_HOST_VERSION = 1;

    private static final int CMD_KILL_SELF = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        int cmd = intent.getIntExtra(KEY_CMD, 0);
        MyLog.d(this, "receive cmd=" + cmd);
        switch (cmd) {
            case CMD_CHECK_HOST_VERSION:
                try {
                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo("com.m4399.gamecenter", 0);
                    int tmpVersionCode = packageInfo.versionCode;
                    // Example: HOST_VERSION_CODE 300 with an installed 310 kills the app. With
                    // equal versions it keeps running. A value of 0 or less disables the check.
                    if (FastPlayShellApp.HOST_VERSION_CODE > 0 && FastPlayShellApp.HOST_VERSION_CODE < tmpVersionCode) {
                        //已安装盒子的版本号大于宿主的版本号，自杀
                        killSelfApp(context);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // When the package is not installed, the exception is only printed and nothing
                    // is killed.
                    e.printStackTrace();
                }
                break;
            case CMD_KILL_SELF:
                killSelfApp(context);
                break;
            default:
                break;
        }
    }

    /**
     * Kills every listed process except its own pid first, then its own, because killing the
     * current process ends this loop. If the list is null, only the own process is killed.
     */
    private void killSelfApp(Context context) {
        ActivityManager localActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        int myPid = Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = localActivityManager.getRunningAppProcesses();
        if (appProcessInfos != null) {
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
                if (appProcessInfo.pid != myPid) {
                    Process.killProcess(appProcessInfo.pid);
                }
            }
        }
        Process.killProcess(myPid);
    }
}
