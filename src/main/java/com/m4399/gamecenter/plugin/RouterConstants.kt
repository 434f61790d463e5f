package com.m4399.gamecenter.plugin

/**
 * 与路由有关的常量
 */
object RouterConstants {

    /**
     * 路由表URL key
     */
    const val KEY_JSON_URL = "router"

    /**
     * 路由地址 key
     */
    const val KEY_ROUTER_URL = "routerUrl"

    /**
     * Router compat 的路由地址
     */
    const val KEY_COMPAT_ROUTER = "jump"

    /**
     * 全局配置 string
     */
    const val KEY_COMPAT = "compat"

    /**
     * 当前游戏app支持的最小支持的app的版本号
     */
    const val KEY_COMPAT_MIN_VERSIONCODE = "min_vc"

    /**
     * 路由表参数key
     */
    const val KEY_ROUTER_PARAMS = "params"

    /**
     * activity 展示类型
     */
    const val KEY_ORIENTATION = "orientation"

    /**
     * 是否显示跳转动画
     */
    const val KEY_IS_SHOW_ANIMATION = "withAnim"

    /**
     * 远程火箭模式时，启动游戏的包名数据
     */
    const val KEY_PKG = "package"

    /**
     * 是否使用跳转动画
     */
    const val KEY_ANIM = "anim"

    /**
     *  启动页鉴权失效时的参数
     */
    const val KEY_AUTH_INVALID = "loginInvalid"

    /**
     * 远程火箭模式时，表名是否忽略插件更新直接启动目标插件
     */
    const val KEY_IGNORE_PLUGIN_UPDATE = "is_ignore_plugin_update"

    /**
     * 代表需要登录或者检查更新组件
     */
    const val KEY_PRIVATE = "private"

    /**
     * 代表跳转到页面的 requestCode
     */
    const val KEY_REQUEST_CODE: String = "requestCode"

    /**
     * activity 的 Intent flags 字段
     */
    const val KEY_FLAGS = "flags"

    /**
     * 内部使用的匹配key，不需要对外暴露
     */
    object Inner {

        /**
         * 鉴权弹窗点击直接跳转登录页场景中使用
         */
        const val KEY_IS_LOGIN_FIRST = "x_is_login_first"

        /**
         * 打开页面获取结果
         */
        const val KEY_RESULT_CALL_BACK = "x_result_call_back"
    }
}
