/*
 * Classifies a process by its name into one of the enum roles. detect(Context) reads the current
 * process name and hands it to detect(Context, String). That method tests suffix, pattern and
 * substring rules in a fixed order and falls back to GAME_CENTER. isVirtualProcess groups the
 * three sandbox roles V_SHELL, V_GAME and V_APP_SERVER.
 */
package com.m4399.gamecenter.fastplay.common.vapp;

import android.content.Context;
import android.text.TextUtils;

import com.framework.utils.AppUtils;

import timber.log.MyLog;

public enum ProcessType {
    /**
     * 宿主游戏盒进程
     */
    GAME_CENTER,
    /**
     * 游戏loader的shell进程，或者游戏的shell进程
     */
    V_SHELL,
    /**
     * 游戏loader的游戏进程，或者游戏的游戏进程
     */
    V_GAME,
    /**
     * loader或游戏盒的侧插服务进程
     */
    V_APP_SERVER,
    /**
     * 小游戏或直播
     */
    V_APP,
    /**
     * 推送进程
     */
    PUSH,
    ;

    /**
     * 是否是沙盒进程
     */
    public boolean isVirtualProcess() {
        return this == V_APP_SERVER
                || this == V_GAME
                || this == V_SHELL;
    }

    public static ProcessType detect(Context context) {
        return detect(context, AppUtils.getCurProcessName(context));
    }

    public static ProcessType detect(Context context, String processName) {
        // An empty or null name cannot be classified and is treated as the host process.
        if (TextUtils.isEmpty(processName)) {
            return GAME_CENTER;
        }
        // The checks run in order, so a name ending in shell is V_SHELL even if it also contains
        // push or a mini-game package name.
        if (processName.endsWith("shell")) { //主shell进程
            return V_SHELL;
        }
        if (processName.endsWith(":CoreManager")) {//侧插服务进程
            return V_APP_SERVER;
        }
        // 游戏进程
        if (processName.matches(context.getPackageName() + ":" + "AppPluginP\\d+")) {
            MyLog.d("fast_game_anti", "common ProcessType detect packName = " + context.getPackageName() + " processName = " + processName);
            return V_GAME;
        }
        // 小游戏、直播进程
        if (processName.contains("com.m4399.minigame") || processName.contains("com.m4399.live")) {
            return V_APP;
        }
        //推送进程
        if (processName.contains("push") && processName.contains(context.getPackageName())) {
            return PUSH;
        }
        return GAME_CENTER;
    }
}
