package com.m4399.gamecenter.plugin.constant

/**
 * 全局使用的事件
 */
object GlobalRxBusEvents {

    /**
     * 当入口页面销毁时关闭所有的小游戏进程
     */
    const val KILL_MINI_APP = "kill_mini_app"
}
