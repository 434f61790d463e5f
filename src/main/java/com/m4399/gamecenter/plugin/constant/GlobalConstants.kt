/*
 * Gathers the constants shared across the game center's fast play, recharge, live, cloud game and
 * shell parts. These cover the preference file and user data keys, keys for the fast play shell
 * and SDK, fast play type names, property keys, start mode and CPU bit codes, version codes,
 * package names and class names. Nested objects group them, so each name reads with its group,
 * e.g. GlobalConstants.PkgConstants.SHELL_PKG. Nothing here is computed; each value must match,
 * character for character, wherever it is read.
 */
package com.m4399.gamecenter.plugin.constant

/**
 * 全局常量key
 */
object GlobalConstants {

    /**
     * SP文件名
     */
    const val USER_DATA_SP_FILE_NAME = "com.m4399.gamecenter.manager.user.PREFERENCE_FILE_KEY"

    /**
     * 将本地存储的用户登录数据转换成JSONObject时，所采用的类名
     * 将此字段名里面的内容存储到离本地存储
     */
    const val USER_DATA_KEY = "com.m4399.gamecenter.manager.user.USER_KEY"

    /**
     * 启动敏感页面的KEY
     */
    const val ACTION = "action"

    /**
     * 快玩壳子进行添加键值对的key
     */
    object FastPlayShellKey {
        /**
         * PKG is "pkg" and PKG_LIST is "pkgs", two distinct keys one letter apart.
         */
        const val PKG = "pkg"
        const val PKG_LIST = "pkgs"
        const val UDID = "udid"
        const val UID = "uid"
        const val REFRESH_TOKEN = "refreshToken"
        const val GAME_KEY = "gameKey"
    }

    /**
     * 快玩壳子执行动作的常量
     */
    object FastPlayShellConstants {
        /**
         * Plain int codes, 1 for write and 2 for clear, so a receiver has to compare against these
         * exact numbers.
         */
        const val ACTION_WRITE = 1
        const val ACTION_CLEAR = 2
    }

    /**
     * 快玩gmsdk进行数据传递的常量
     */
    object FastPlaySdkKey {
        /**
         * START_MODE and CPU_BIT share their names with the START_MODE_* and CPU_BIT_* codes in
         * FastPlayConstants below.
         */
        const val NO_AFFINITY = "noAffinity"
        const val USE_HISTORY = "useHistory"
        const val NO_TASK_NAME = "noTaskName"
        const val MOVE_TASK_TO_FRONT = "moveTaskToFront"
        const val COPY_TO_SHELL = "copy2Shell"
        const val RECOMMEND_BIT = "recommendBit"
        const val START_MODE = "startMode"
        const val GAME_ID = "gameId"
        const val GAME_BUNDLE = "gameBundle"
        const val OBB_PATH = "obbPath"
        const val CPU_BIT = "cpuBit"
        const val IS_PREVIEW = "isPreview"
    }

    /**
     * 快玩的游戏类型，多个页面进行场景区分的常量
     */
    object FastPlayType {
        /**
         * Compared as strings to tell scenes apart across pages, so the exact text matters.
         */
        const val FAST_PLAY_GAME = "fastPlayGame"
        const val MINI_GAME = "miniGame"
        const val CLOUD_GAME = "cloudGame"
        const val MINI_APP = "miniApp"
        const val LIVE = "live"
        const val RECHARGE = "recharge"
    }

    /**
     * 需要返还Property的Key
     */
    object  PropertyKey {
        /**
         * These keys use lower snake case, unlike the camel case SDK keys above.
         */
        const val FAST_PLAY_CPU_BIT = "fastplay_cpu_bit"
        const val FAST_PLAY_SUIT_AGE_LEVEL = "fast_play_suit_age_level"
        const val FAST_PLAY_NAME_VERIFY = "fast_play_name_verify"
    }

    /**
     * 快玩场景用到的静态变量
     */
    object FastPlayConstants {
        /**
         * 历史游戏ID后缀
         */
        const val FAST_PLAY_GAME_ID_SUFFIX = ".v_cloudplay"
        /**
         * 正常文件状态下
         */
        const val START_MODE_NOR = 1
        /**
         * 快捷方式状态下
         */
        const val START_MODE_SHORTCUT = 2
        /**
         * cpu的bit 未知
         */
        const val CPU_BIT_UN_KNOW = 0

        /**
         * cpu的bit 为32位
         */
        const val CPU_BIT_32 = 1

        /**
         * cpu的bit 为64
         */
        const val CPU_BIT_64 = 2

        /**
         * cpu的bit 为32和64兼容
         */
        const val CPU_BIT_32_AND_64 = 3
    }

    /**
     * 游戏盒相关的版本号
     */
    object GameCenterVersionCodes{
        /**
         * 8.4.0
         */
        const val V_8_4 = 2131

        /**
         * 8.6.0
         */
        const val V_8_6 = 2171
    }

    /**
     * 包名/进程名
     */
    object PkgConstants {
        /**
         * 游戏盒包名
         */
        const val GAME_CENTER_PKG = "com.m4399.gamecenter"

        /**
         * 主插件的包名/进程名
         */
        const val MAIN_PLUGIN_PKG = "com.m4399.gamecenter.plugin.main"

        /**
         * 直播的包名，androidmanifest里面的包名
         */
        const val LIVE_PKG = "com.m4399.live"

        /**
         * 直播的插件化包名(老)
         */
        const val LIVE_OLD_PKG = "com.m4399.gamecenter.plugin.livetv"

        /**
         * 游拍的包名
         */
        const val YOU_PAI_PKG = "com.m4399.youpai"

        /**
         * 支付的包名
         */
        @Deprecated("插件方式，已经不再使用，替换成了免安装方式")
        const val RECHARGE_PKG = "com.m4399.gamecenter.plugin.recharge"
        /**
         * Sits beside the deprecated RECHARGE_PKG; its value drops the "plugin" segment.
         */
        const val RECHARGE_VIRTUAL_PKG = "com.m4399.gamecenter.recharge"

        /**
         * 云游戏组件进程的包名/进程名,此包名为连接组件
         */
        const val CLOUD_GAME_PKG = "com.m4399.gamecenter.plugin.cloudgame"

        /**
         * 游戏组件在主进行中,module中的包名
         */
        const val CLOUD_GAME_VIRTUAL_PKG = "com.m4399.gamecenter.cloudgame"

        /**
         * 快玩中jar包格式的云游戏的包名
         */
        const val MI_GU_CLOUD_GAME_PKG = "com.m4399.gamecenter.cloudgamemg"

        /**
         * 积分墙的包名
         */
        @Deprecated("貌似移除了积分墙业务")
        const val JFQ_PKG = "com.m4399.gamecenter.plugin.jfq"

        /**
         * 小游戏在老架构的插件包名
         */
        @Deprecated("")
        const val MINI_GAME_PKG = "com.m4399.gamecenter.plugin.minigame"

        /**
         * 小游戏组件进主程后的包名
         */
        const val MINI_GAME_VIRTUAL_PKG = "com.m4399.minigame"

        /**
         * 分包编译的小游戏组件包名（外部appRunTime的包名）
         */
        const val MINI_APP_PKG = "com.minigame.sdk.runtime"

        /**
         * 启动外部目录的外壳包名外壳包名
         */
        const val SHELL_PKG = "com.m4399.gamecenter.shell"
    }

    /**
     * Fully qualified class names kept as strings, with no compile-time link to the classes, so
     * renaming either class means updating these strings by hand.
     */
    object ClassConstants {
        /**
         * 云游戏启动页面面地址
         */
        const val CLOUD_GAME_ACTIVITY = "com.m4399.gamecenter.plugin.cloudgame.GameActivity"

        /**
         * shell进程的广播
         */
        const val SHELL_BROADCAST_RECEIVER = "com.m4399.gamecenter.shell.ShellBroadcastReceiver"
    }
}
