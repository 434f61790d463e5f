package com.m4399.gamecenter.fastplay.common

import com.framework.utils.NumberUtils
import com.m4399.gamecenter.fastplay.common.vapp.VAppActivityLifecycle
import com.pm.api.AppManagerHelper

/**
 * Foreground state of the game running in this process, with the game's id and package taken from
 * its start parameters.
 */
object FastPlayAppLifecycle : VAppActivityLifecycle() {

    val gameId: Int
        get() = NumberUtils.toInt(AppManagerHelper.INSTANCE.startParam?.getString("gameId"))

    val pkg: String
        get() = AppManagerHelper.INSTANCE.startParam?.getString("fast.game.package.name")
            .takeUnless { it.isNullOrEmpty() } ?: AppManagerHelper.INSTANCE.packageName
}
