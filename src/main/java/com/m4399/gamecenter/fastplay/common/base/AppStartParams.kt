/*
 * Returns the launch parameter stored under key in AppManagerHelper's start-parameter map, or null
 * if that map is absent; the cast to T is unchecked, so a wrong type only fails where the value is
 * used.
 */
package com.m4399.gamecenter.fastplay.common.base

import com.pm.api.AppManagerHelper

object AppStartParams {

    /**
     * 获取启动参数
     */
    fun <T> getValue(key: String): T? {
        return AppManagerHelper.INSTANCE.startParam?.get(key) as T?
    }

}
