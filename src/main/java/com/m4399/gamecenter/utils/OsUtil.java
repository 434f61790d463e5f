/*
 * Exposes the running device's Android API level, as read from Build.VERSION.SDK_INT.
 */
package com.m4399.gamecenter.utils;

import android.os.Build;

public class OsUtil {

    /**
     * 获取当前系统版本level
     *
     * @return api level
     */
    public static int getCurrentOsLevel() {
        return Build.VERSION.SDK_INT;
    }
}
