package com.m4399.gamecenter.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.framework.service2.Wrap;

/**
 * 按命令执行的通用服务, 通过CommonServiceMgr注册和获取, 可跨进程调用
 */
public interface CommonService {

    Object exec(String cmd) throws RemoteException;

    Object exec(String cmd, Bundle argv) throws RemoteException;

    void exec(String cmd, Bundle argv, @Wrap CommonCallBack callback) throws RemoteException;

    interface CommonCallBack {
        void onResult(int code, String msg, Object data);
    }
}
