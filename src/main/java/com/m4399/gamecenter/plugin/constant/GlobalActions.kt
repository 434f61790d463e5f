/*
 * Intent action strings for routing, cloud game, shell and fast play signals, kept in one place so
 * that senders and receivers match on exactly the same text.
 */
package com.m4399.gamecenter.plugin.constant

/**
 * 全局的action
 */
object GlobalActions {
    /**
     * 路由的标准方式
     */
    const val ROUTER_STANDARD = "com.m4399.gamecenter.action.ROUTER_STANDARD"

    /**
     * 通知清理云游戏组件的广播action
     */
    @Deprecated("用ACTION_CLOUD_GAME_TO_GAME_BOX")
    const val ACTION_CLOSE_CLOUD_GAME = "com.m4399.gamecenter.action.close.cloud.game"

    /**
     * 跨进程通信的一个action，属于shell进程
     */
    const val SHELL_BROADCAST_RECEIVER_CMD = "com.m4399.gamecenter.shell.BroadcastReceiver.Cmd"
    const val SHELL_AUTH_WRITE = "com.m4399.gamecenter.shell.action.AuthWrite"

    /**
     * 云游戏通知游戏盒关闭页面的 Action
     */
    const val ACTION_CLOUD_GAME_TO_GAME_BOX = "com.m4399.gamecenter.action.cloud.game.to.game.box"

    /**
     * 游戏盒通知快玩页执行结束的 Action
     */
    const val ACTION_GAME_BOX_TO_FAST_PLAY = "com.m4399.gamecenter.action.game.box.to.fast.play"
}
