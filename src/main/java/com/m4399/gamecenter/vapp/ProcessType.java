/*
 * Sorts the current process, by its name, into the game-center platform, one of the virtual-app
 * processes, or the push process. detect runs its name tests in a fixed order and falls back to
 * GAME_CENTER, which also covers an empty name.
 */
package com.m4399.gamecenter.vapp;

import android.content.Context;
import android.text.TextUtils;

import com.framework.utils.AppUtils;

public enum ProcessType {
    GAME_CENTER,
    V_SHELL,
    V_GAME,
    V_APP_SERVER,
    V_APP,
    PUSH;

    public boolean isVirtualProcess() {
        // V_APP and PUSH are not counted as virtual processes.
        return this == ProcessType.V_APP_SERVER || this == ProcessType.V_GAME || this == ProcessType.V_SHELL;
    }

    public static ProcessType detect(Context context) {
        return detect(context, AppUtils.getCurProcessName(context));
    }

    public static ProcessType detect(Context context, String processName) {
        if (TextUtils.isEmpty(processName)) {
            return GAME_CENTER;
        }
        // The checks run in order, so a name ending in "shell" is V_SHELL even if a later rule
        // would also match it.
        if (processName.endsWith("shell")) {                    // 虚拟应用壳子进程
            return ProcessType.V_SHELL;
        } else if (processName.endsWith(":CoreManager")) {  // 虚拟应用全局管理器进程
            return ProcessType.V_APP_SERVER;
        } else if (processName.matches(context.getPackageName() + ":AppPluginP\\d+")) {  // 虚拟应用插件进程
            return ProcessType.V_GAME;
        } else if (processName.contains("com.m4399.minigame") || processName.contains("com.m4399.live")) { // 虚拟应用
            return ProcessType.V_APP;
        } else if (processName.contains("push") && processName.contains(context.getPackageName())) {    // 推送进程
            return ProcessType.PUSH;
        } else {
            return ProcessType.GAME_CENTER; //平台
        }
    }
}
