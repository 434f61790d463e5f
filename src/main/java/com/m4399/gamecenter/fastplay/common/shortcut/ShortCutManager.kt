/*
 * Adds a home-screen shortcut for a fast-play game through a common service looked up by key and
 * driven by string commands. createShortcutFromGame runs on the main scope. It checks the
 * permission state, asks the service to create the shortcut on an IO thread, and then confirms
 * that the shortcut exists. If permission is missing or the shortcut cannot be confirmed, it opens
 * a routed dialog instead.
 */
package com.m4399.gamecenter.fastplay.common.shortcut

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.m4399.gamecenter.fastplay.common.base.BaseServiceHelper
import com.m4399.gamecenter.service.CommonService
import com.pm.api.AppManagerHelper

import com.m4399.gamecenter.plugin.ExtRouterUtils
import com.m4399.gamecenter.plugin.RouterBuilder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ShortCutManager: CoroutineScope by MainScope() {
    fun createShortcutFromGame(context: Activity, pkg: String): Job = launch {
        // The dialog launcher is built once but invoked only on the two failure paths below.
        val lazyLaunchDialog = lazyOf<() -> Unit> {
            val dialogRouter = RouterBuilder("fastplay/shortcut/dialog")
                .params("pkg_name", pkg)
                .params("intent.extra.hide.transition_anim", true)
                .build()
            ExtRouterUtils.openActivityByRouter(context, dialogRouter, true)
        }
        if(!hasPermission()) { // 无权限或未知
            lazyLaunchDialog.value.invoke()
        } else {
            createShortCutInHome(context, pkg)
            // The create command gets 200 ms before the existence check; if the shortcut is still
            // not reported, the dialog opens.
            delay(200)
            if (!isShortcutExist(pkg))
                lazyLaunchDialog.value.invoke()
        }
    }

    private suspend fun createShortCutInHome(context: Context, pkg: String, isLandscape: Boolean? = null, gameLogo: String = "", gameName: String = "", gameId: String = ""): Unit = withContext(Dispatchers.IO) {
        // Returns without sending a create command when the shortcut is already reported, so no
        // duplicate is requested.
        if (isShortcutExist(pkg))
            return@withContext
        getService()?.exec(
            "cmd_create_shortcut", Bundle()
                .apply {
                    putString("pkg", pkg)
                    // A null isLandscape means the orientation is read from the package's launcher
                    // activity.
                    putBoolean("landscape", isLandscape ?: isLandscape(pkg))
                }
        )
    }

    private fun isLandscape(pkg: String): Boolean {
        val ori = kotlin.runCatching {
            AppManagerHelper.INSTANCE.getLauncherActivityInfo(pkg).screenOrientation
        }.getOrDefault(0)
        // A failed lookup yields 0, one of the accepted values, so a package whose activity cannot
        // be read counts as landscape.
        return ori == 0 || ori == 6 || ori == 8 || ori == 11
    }

    private fun hasPermission(): Boolean {
        val permission = checkPermission()
        // -1 also comes from a missing service or a failed query; both -1 and 3 count as no
        // permission.
        return permission != -1 && permission != 3
    }

    fun getService(): CommonService? {
        return BaseServiceHelper.getCommonService("fast_play_shortcut_common_service_key")
    }

    fun isShortcutExist(pkg: String): Boolean {
        // With a null service the cast throws, so a missing service, an exception or a non-Boolean
        // reply all read as not existing.
        return kotlin.runCatching {
            getService()?.exec(
                "cmd_is_shortcut_exist", Bundle()
                    .apply {
                        putString("pkg", pkg)
                    }
            ) as Boolean
        }.getOrDefault(false)
    }

    private fun checkPermission(): Int {
        return kotlin.runCatching {
            getService()?.exec("cmd_check_permission") as Int
        }.getOrDefault(-1)
    }

}
