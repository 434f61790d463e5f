package com.m4399.gamecenter.plugin.constant;

/**
 * 小程序通用模块的常量
 */

public class MiniAppCtt {

    //小程序URL scheme
    public static final String URL_MINI_PRG = "miniapp";
    //使用小程序URL id字段作为小程序ID
    public static final String URL_MINI_ID = "id";
    //使用小程序URL preview字段判断是否正式版体验
    public static final String URL_MINI_PREVIEW = "preview";
    //msgBus qq&微信拉起盒子处理同名小程序或游戏的事件
    public static final String redirectToMiniApp = "qq_wx_redirect_mini_app";

}
