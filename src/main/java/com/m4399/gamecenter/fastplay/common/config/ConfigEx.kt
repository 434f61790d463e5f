/*
 * Builds the device id by passing the stored unique-id config value through XBoxUtils.generate.
 */
package com.m4399.gamecenter.fastplay.common.config

import com.framework.config.Config
import com.framework.config.SysConfigKey
import com.framework.utils.XBoxUtils

object ConfigEx {

    /**
     * 获取用户唯一id
     */
    @JvmStatic
    fun getDeviceId(): String =
        XBoxUtils.generate(Config.getValue<String>(SysConfigKey.UNIQUEID))
}
