/*
 * Supplies the instance of one service for a given Context.
 */
package com.framework.service2;

import android.content.Context;

/**
 * 获取服务器进程的服务
 */
public interface ServiceFetcher<T> {

    T getService(Context context);
}
