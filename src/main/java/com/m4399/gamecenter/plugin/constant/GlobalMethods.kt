package com.m4399.gamecenter.plugin.constant

/**
 * 全局方法的key
 */
object GlobalMethods {
    /**
     * 确认授权
     */
    const val CONFIRM_AUTH = "confirmAuth"
}
