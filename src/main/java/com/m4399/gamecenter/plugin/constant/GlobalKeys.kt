package com.m4399.gamecenter.plugin.constant

/**
 * 全局公用的Key
 */
object GlobalKeys {

    /**
     * bundle或者Intent、json里面最常见的代表类型的key
     */
    const val BROADCAST_TYPE = "broadcast.type"

    /**
     * 跳转到转屏页，跳转结束后，页面直接关闭
     */
    const val IS_NEED_FINISH_TRANSIT = "is.need.finish.transit"

    /**
     * 删除日志的传递值
     */
    const val LOG_HELP_DELETE = "delete"

    /**
     * 日志文件路径的key
     */
    const val LOG_HELP_PATHS = "paths"

    /**
     * 将日志打包，传入请求类型,"bug"以及"crash"正值
     */
    const val LOG_HELP_TYPE = "type"
}
