package com.m4399.gamecenter.plugin.constant

/**
 * 路由的目的地地址。
 */
object RouterUrls {

    /**
     * 签到提醒设置页面
     */
    const val URL_CALENDAR_WIDGET_CUSTOMIZE = "calendar/widget/customize"
    /**
     * 签到提醒普通页面
     */
    const val URL_WIDGET_SHORT = "calendar/widget/short"
    //----------------------------------新增链接，参照格式添加----------------------------------

    /**
     * 游戏支付
     */
    const val URL_GAME_PAY = "game/pay"
    /**
     * 导航
     */
    const val URL_NAVIGATION = "navigation"
    /**
     * 打开Web界面
     */
    const val URL_WEBVIE_ACTIVITY = "web/webviewactivity"
    /**
     * 实名认证
     */
    const val URL_IDENTIFY_AUTH = "user/authentication"
    /**
     * 监护人认证
     */
    const val URL_GUARDIAN_AUTH = "user/guardian"
    /**
     * 账号信息
     */
    const val URL_ACCOUNTS_MANAGER = "accounts/manager"
    /**
     * APP内部登录页面
     */
    const val URL_APP_INNER_LOGIN = "user/login/inner"
    /**
     * 当前设备其他帐号登录页
     */
    const val URL_LOGIN_DIFFERENT_ACCOUNT = "login/differernt/account"
    /**
     * 登录失效
     */
    const val URL_LOGIN_INVALID = "login/invalid"
    /**
     * 登录
     */
    const val URL_LOGIN = "login"
    /**
     * 插件充值页面
     */
    const val URL_PLUGIN_RECHARGE = "controllers.RechargeActivity"
    /**
     * SDK接入标识
     */
    const val URL_SDK_ACCUNNTS = "accounts"
    /**
     * 当盒子未登时调用充值，提示处理方法
     */
    const val URL_HANDLE_RECHARGE_MSG = "handle/recharge/msg"
    /**
     * SDK接入标识 OAuth授权
     */
    const val URL_SDK_OAUTH = "sdk/oauth"
    /**
     * 手机区号选择界面
     */
    const val URL_PHONE_AREA_CODE = "phone/area_code"
    /**
     * SDK接入标识 游戏详情
     */
    const val URL_SDK_GAMEDETAIL = "sdk/gameDetail"
    /**
     * SDK接入标识 发布争霸赛战绩
     */
    const val URL_SDK_ZONE_PUBLISH = "sdk/publishZone"
    /**
     * SDK接入标识 帖子详情
     */
    const val URL_SDK_TOPIC_DETAIL = "sdk/topicDetail"
    /**
     * SDK接入标识 检查是否已付费
     */
    const val URL_SDK_CHECKPAID = "sdk/checkPaid"
    /**
     * APP内部存储管理页面
     */
    const val URL_APP_STORAGE = "settings/storage"
    /**
     * 桌面快捷方式
     */
    const val URL_SHORTCUT = "launcher_shortcut"
    /**
     * 第三方账号登录绑定页面
     */
    const val URL_THIRD_OAUTH_BIND = "oauth/third/bind"
    /**
     * 打开空白Activity 过度 可以带Scheme
     */
    const val URL_BLANK_JUMP = "blan/jump"
    /**
     * 云游戏会员支付
     */
    const val URL_CLOUD_GAME_MEMBER_PAY = "cloudgame/member/pay"
    /**
     * 云游方式打开游戏，统一处理退出关逻辑
     */
    const val URL_FAST_GAME_EXIT = "fastgame/exit"
    /**
     * 云游方式打开游戏，我知道了，统一处理逻辑
     */
    const val URL_FAST_GAME_I_KNOW = "fastgame/iknow"

    //----------此链接用于单独进行第三方登录授权----------
    /**
     * 第三方登录
     */
    const val URL_OAUTH = "oauth"

    /**
     * app日志上传
     */
    const val LOG_HELP_URL = "action/dev/help"

    /**
     * 跳转到相册列表界面
     */
    const val LOCAL_PHOTO_ALBUM_LIST = "album/list"
}
