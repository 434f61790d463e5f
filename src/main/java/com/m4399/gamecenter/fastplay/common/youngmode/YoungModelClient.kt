/*
 * Reports play time to a named service while the app is in the foreground and opens any route the
 * service sends back. The constructor watches the lifecycle's foreground LiveData. Going to the
 * foreground sends a zero-duration check at once and starts a coroutine that reports 60000 ms once
 * a minute. Going to the background cancels that coroutine.
 */
package com.m4399.gamecenter.fastplay.common.youngmode

import android.app.Activity
import android.os.Bundle

import com.m4399.gamecenter.fastplay.common.base.BaseServiceHelper
import com.m4399.gamecenter.fastplay.common.vapp.VAppActivityLifecycle
import com.m4399.gamecenter.plugin.ExtRouterUtils

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.json.JSONObject

import timber.log.MyLog

class YoungModelClient(appLifecycle: VAppActivityLifecycle) {
    var checkJob: Job? = null

    /**
     * Runs the service command once. The duration is the milliseconds to add, and the activity is
     * the one captured at the foreground change; it may be null if it has already been collected.
     */
    internal val checkRunnable: (Int, Activity?) -> Unit = { duration, activity ->
        val params = Bundle().apply {
            putInt(YMConstant.PARAMS_PLAY_DURATION, duration)
        }
        MyLog.d(this@YoungModelClient) { "exc cmd: duration=$duration" }
        MainScope().launch {
            val service = BaseServiceHelper.getCommonServiceInCoroutine(YMConstant.SERVICE_NAME)
            service?.exec(
                YMConstant.CMD_APPEND_DURATION_AND_CHECK,
                params
            ) { code, msg, data ->
                if (code == 100) {
                    // route
                    data as Bundle
                    // A reply code of 100 may carry a route, and a null or empty route opens
                    // nothing.
                    val routeUrl = data.getString(YMConstant.PARAMS_ROUTE)
                    MyLog.d(this@YoungModelClient) { "check_and_return_data: $data" }
                    if (!routeUrl.isNullOrEmpty()) {
                        ExtRouterUtils.openActivityByRouter(activity, JSONObject(routeUrl), true)
                    }
                } else {
                    // Any other code stops the minute loop until the next foreground event starts
                    // it again.
                    checkJob?.cancel(msg)
                    MyLog.d(this@YoungModelClient) { "cancel check: $msg" }
                }
            }
        }
    }

    init {
        appLifecycle.isForeground.observeForever {
            if (it != null && it.isForeground) {
                checkRunnable(0, it.activityRef?.get())
                // Cancelling the old job first means repeated foreground events leave only one
                // reporting loop running.
                checkJob?.cancel("手动取消")
                checkJob = MainScope().launch {
                    delay(60 * 1000)
                    while (this.isActive) {
                        checkRunnable(60 * 1000, it.activityRef?.get())
                        delay(60 * 1000)
                    }
                }
                MyLog.d(this@YoungModelClient) { "start check" }
            } else {
                MyLog.d(this@YoungModelClient) { "cancel check" }
                checkJob?.cancel("手动取消")
            }
        }
    }
}
