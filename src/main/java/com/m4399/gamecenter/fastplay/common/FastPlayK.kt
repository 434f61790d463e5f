/*
 * Groups the fixed string keys and command names exchanged between the main and child processes,
 * split into general inter-process keys and shortcut-service commands with their parameter names.
 */
package com.m4399.gamecenter.fastplay.common

/**
 *
 * 存放禅游内部使用或主子进程之间通信的命名变量、key等
 */
object FastPlayK {

    /**
     * 主子进程之间
     */
    object Key {
        const val JUMP_JSON = "jump.json"
        /**
         * 包名
         */
        const val PACKAGE = "pkg"

        /**
         * 防沉迷服务的key
         */
        const val Anti_Addiction_Server_Service_Key = "anti.addiction.server.service"
        /**
         * Upper-case alias with the same string value, so either name produces an identical key.
         */
        const val ANTI_ADDICTION_SERVER_SERVICE_KEY = Anti_Addiction_Server_Service_Key

        /**
         * 通知子进程（正在运行的游戏）退出
         */
        const val Cmd_Exit_Fast_Game = "exit.fast.game"
        /**
         * Upper-case alias of Cmd_Exit_Fast_Game; both resolve to the same command string.
         */
        const val CMD_EXIT_FAST_GAME = Cmd_Exit_Fast_Game

    }

    /**
     * 有关快捷方式
     */
    object Shortcut {
        /**
         * 快捷方式公共服务的key
         */
        const val FAST_PLAY_COMMON_SERVICE = "fast_play_shortcut_common_service_key"
        /**
         * 检查权限
         */
        const val CMD_CHECK_PERMISSION = "cmd_check_permission"
        /**
         * 创建快捷方式
         */
        const val CMD_CREATE_SHORTCUT = "cmd_create_shortcut"
        /**
         * 快捷方式是否存在
         */
        const val CMD_IS_SHORTCUT_EXIST = "cmd_is_shortcut_exist"
        /**
         * 统计游玩时长
         */
        const val CMD_STAT_PLAY_TIME = "cmd_stat_play_time"

        /**
         * 禅游包名
         */
        const val PARAM_PKG = "pkg"
        /**
         * PARAM_PKG above uses the same "pkg" string as Key.PACKAGE, so the two names are
         * interchangeable.
         */
        const val PARAM_GAME_ID = "game_id"
        /**
         * 游玩时长
         */
        const val PARAM_DURATION = "duration"
        const val PARAM_IS_COMMIT = "is_commit"
    }
}
