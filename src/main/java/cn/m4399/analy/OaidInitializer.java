/*
 * Contract for looking up device ids and reporting the outcome to the given listener.
 */
package cn.m4399.analy;

import android.content.Context;

/**
 * <p/>
 * 获取oaid等设备id并回调结果
 */
public interface OaidInitializer {

    void init(final Context context, final IdResultListener callback);
}
