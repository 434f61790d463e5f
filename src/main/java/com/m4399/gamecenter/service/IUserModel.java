package com.m4399.gamecenter.service;

/**
 * Read-only view of the signed-in user. The field encodings are given in each getter's doc.
 */
public interface IUserModel {


    /**
     * 获取昵称
     *
     * @return 昵称
     */
    String getNick();

    /**
     * 获取用户名
     *
     * @return 用户名
     */
    String getUserName();

    /**
     * 获取盒币数量
     *
     * @return 盒币数量
     */
    int getHebiNum();

    /**
     * 获取头像url
     *
     * @return 头像url
     */
    String getUserIcon();

    /**
     * 是否完成实名注册
     *
     * @return true, 完成实名注册
     */
    boolean isAlreadyGuardian();

    /**
     * 是否设置防沉迷
     *
     * @return true, 设置防沉迷
     */
    boolean isNeedGuardian();

    /**
     * 是否刷新本轮已进行实名注册
     */
    boolean isAlreadyRefreshGuardian();

    /**
     * Platform user id; login type "ptUid" refers to this id.
     */
    String getPtUid();

    /**
     * @return 1-已实名, 0-未实名, 2-需要实名(verifyRealNameImmediately=1时)
     */
    int getAuthStatus();

    /**
     * 性别
     *
     * @return "1"(男) "2"(女) "3"(保密)
     */
    String getSex();

    /**
     * 省份
     */
    String getProvience();

    /**
     * 城市
     */
    String getCity();

    /**
     * 用户的登录方式
     *
     * @return "ptUid", "oauthUid"
     */
    String getLoginType();

    /**
     * 用户生日
     */
    String getBirthDate();


    /**
     * 用户用于校验的token
     */
    String getToken();
}
