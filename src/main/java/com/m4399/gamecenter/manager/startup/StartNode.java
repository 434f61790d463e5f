/*
 * Startup mount points for jobs. Each constant keeps a started flag that only the package-private
 * start sets and no shown code resets.
 */
package com.m4399.gamecenter.manager.startup;

/**
 * 启动任务的挂载节点
 */
public enum StartNode {
    APP_LAUNCH,//开屏广告展示之后
    AFTER_PRIVACY_POLICY, //通过隐私弹框之后
    PLUGIN_START_CREATE,
    PLUGIN_END_CREATE,
    ON_FIRST_VISIBLE, //启动Activity已经显示在前台
    HOME_START,  //主页开始加载数据
    HOME_LOADED; //主页显示完成

    private boolean isStart = false;

    public boolean isStart() {
        return isStart;
    }

    void start() {
        isStart = true;
    }
}
