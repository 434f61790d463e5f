/*
 * Reports game play time to a common service whenever the app's foreground state changes, and
 * every two minutes while the app stays in the foreground. onForegroundChanged is registered as a
 * permanent observer when the object initializes. On entering the foreground it resets the start
 * timestamp and launches a repeating job on the main thread. On leaving, it posts the elapsed time
 * as a commit and cancels the job. postPlayTime sends each report on a background coroutine,
 * serialized by a mutex, and keeps the duration of any failed send in failDuration so it is added
 * to the next report.
 */
package com.m4399.gamecenter.fastplay.common.stat

import android.os.Bundle

import com.m4399.gamecenter.fastplay.common.FastPlayAppLifecycle
import com.m4399.gamecenter.fastplay.common.base.BaseServiceHelper
import com.m4399.gamecenter.fastplay.common.vapp.VAppActivityLifecycle

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import timber.log.MyLog

/**
 * 游戏时长统计
 */
object PlayTimeStatClient {
    private var start = 0L
    private var checkJob: Job? = null
    private val reportLock = Mutex()
    private val postPlayTime: (duration: Long, isCommit: Boolean) -> Unit = { duration, isCommit ->
        GlobalScope.launch { reportLock.withLock {
            val bundle = Bundle()
            bundle.putInt("game_id", FastPlayAppLifecycle.gameId)
            bundle.putString("pkg", FastPlayAppLifecycle.pkg)
            bundle.putBoolean("is_commit", isCommit)
            // Earlier unsent time is added here: for example, after a failed 120000 ms send, the
            // next 120000 ms report carries 240000 ms.
            bundle.putLong("duration", duration + failDuration)
            MyLog.d(PlayTimeStatClient) { "exc cmd: duration=$duration" }
            runCatching {
                BaseServiceHelper.getCommonServiceInCoroutine("fast_play_shortcut_common_service_key")
                        ?.exec("cmd_stat_play_time", bundle)
            }.apply {
                if (isFailure) {
                    //未提交成功, 记录下接下来时间统计
                    failDuration += duration
                }
                if (isSuccess) {
                    failDuration = 0
                }
            }
        } }
    }
    private var failDuration = 0L

    init {
        FastPlayAppLifecycle.isForeground.observeForever(::onForegroundChanged)
    }

    /**
     * Touching the object registers its foreground observer; called once the game's first activity
     * is created.
     */
    fun start() = Unit

    fun exitGame() {
        val duration = System.currentTimeMillis() - start
        postPlayTime(duration, true)
    }

    private fun onForegroundChanged(info: VAppActivityLifecycle.ActivityInfo?) {
        if (info != null && info.isForeground) {
            start = System.currentTimeMillis()
            // A zero-length, non-commit report on entering the foreground, which also flushes any
            // time left over from failed sends.
            postPlayTime(0, false)
            checkJob?.cancel("手动取消")
            // Each tick resets start, so a later leave or exit reports only the time since the
            // last periodic report.
            checkJob = MainScope().launch {
                // 检查间隔, 单位秒
                val interval = 120
                delay(interval * 1000L)
                while (isActive) {
                    start = System.currentTimeMillis()
                    postPlayTime(interval * 1000L, false)
                    delay(interval * 1000L)
                }
            }
            MyLog.d(this) { "start check" }
        } else {
            val duration = System.currentTimeMillis() - start
            postPlayTime(duration, true)
            MyLog.d(this) { "cancel check" }
            checkJob?.cancel("手动取消")
        }
    }
}
