package com.m4399.gamecenter.service;

import com.framework.service2.Wrap;

import kotlin.jvm.functions.Function0;

/**
 * 按名字注册和获取CommonService, 由游戏盒子主进程提供
 */
public interface CommonServiceMgr {

    void registerService(String name, @Wrap CommonService service);

    void registerLazyService(String name, @Wrap Function0<? extends CommonService> creator);

    @Wrap
    CommonService getService(String name);
}
