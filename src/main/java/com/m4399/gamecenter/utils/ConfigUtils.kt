/*
 * Exposes the IS_BROWER_MODEL system config value as a Boolean, static for Java callers.
 */
package com.m4399.gamecenter.utils

import com.framework.config.Config
import com.framework.config.SysConfigKey

object ConfigUtils {

    @JvmStatic
    val isBrowserMode: Boolean
        get() = Config.getValue<Boolean>(SysConfigKey.IS_BROWER_MODEL)

}
