/*
 * Tracks how many activities are started and turns the change from none to one, and from one to
 * none, into stored session timestamps and start/end reports. Start and stop calls are posted to
 * the work handler, so the activity set, the timers and the stored values are only touched there,
 * in call order. On the first start, a pending end timeout is cancelled; if endTimer has timed
 * out, an unreported earlier end is sent and a new start is stored and reported. On the last stop,
 * the alive time is saved and the end timeout is armed for timeoutMillis.
 */
package cn.m4399.analy

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import cn.m4399.analy.api.MobileAnalytics
import java.util.Collections
import java.util.WeakHashMap

class ActivityTracker(val reporter: AppStartEndReporter?) : AnalyticsInitializer {
    /**
     * Delay in ms between the last stop and the end timeout; AppLifecycleObserver.initWithOptions
     * replaces it with the configured session interval.
     */
    var timeoutMillis: Int = 30000
    /**
     * The set has weak keys, so activities it holds can still be collected. Adding an activity
     * twice leaves the size unchanged, so it is counted once.
     */
    val activities: MutableSet<Activity?> = Collections.newSetFromMap(WeakHashMap())
    val handler = AnalyHandler.workHandler
    val sessionTimer = AppLifeCycle()
    val aliveTimer: ChannelTracker = ChannelTracker(this)
    val endTimer: AppLifeTracker = AppLifeTracker(this)

    override fun initContext(context: Context?) {
        try {
            AppLifeCycle.recordAppLife(sessionTimer)
        } catch (e: Throwable) {
            if (AnalyticsGlobals.isDebugMode()) {
                Logger.logThrowable(e)
            }
        }
    }

    override fun initWithOptions(initializer: MobileAnalytics.Initializer) {
        throw NullPointerException()
    }

    fun onActivityStarted(activity: Activity?) {
        handler.post { handleFirstStarted(activity) }
    }

    fun onActivityStopped(activity: Activity?) {
        handler.post { handleAllStopped(activity) }
    }

    private fun handleFirstStarted(activity: Activity?) {
        activities.add(activity)
        // Only the change from zero to one started activity runs this block.
        if (activities.size == 1) {
            val timeoutTask = endTimer.timeoutTask
            // Cancelling here means a return within timeoutMillis continues the same session.
            timeoutTask.owner.handler.removeCallbacks(timeoutTask.runnable)
            if (endTimer.timedOut) {
                val owner = endTimer.owner
                val endCompleted = KeyValueStore.instance.getBoolean("app_life.app_end_completed")
                // The previous session ended without its end being reported
                if (endCompleted == false) {
                    // Missing values count as 0; for example, alive 15000 and start 5000 give an
                    // end duration of 10000 ms.
                    val aliveMillis = KeyValueStore.instance.getLong("app_life.app_alive_milliseconds") ?: 0L
                    val duration = aliveMillis - (KeyValueStore.instance.getLong("app_life.app_start_milliseconds") ?: 0L)
                    owner.reporter?.scheduleAppEnd(duration)
                    KeyValueStore.instance.edit().put("app_life.app_end_completed", true)
                }
                // Resets the flag for the session starting now, so its own end is treated as not
                // yet reported.
                KeyValueStore.instance.edit().put("app_life.app_end_completed", false)
                val startedAt = SystemClock.elapsedRealtime()
                KeyValueStore.instance.edit().put("app_life.app_start_milliseconds", startedAt)
                owner.reporter?.scheduleAppStart()
                endTimer.timedOut = false
            }
            val elapsedRealtime = SystemClock.elapsedRealtime()
            KeyValueStore.instance.edit().put("app_life.app_alive_milliseconds", elapsedRealtime)
            // Removing before posting leaves at most one copy of the alive task queued.
            aliveTimer.owner.handler.removeCallbacks(aliveTimer.task)
            aliveTimer.owner.handler.post(aliveTimer.task)
            aliveTimer.running = true
        }
    }

    private fun handleAllStopped(activity: Activity?) {
        activities.remove(activity)
        if (activities.size == 0) {
            // The alive time is only stamped if the alive task was marked running by a first
            // start.
            if (aliveTimer.running) {
                val elapsedRealtime = SystemClock.elapsedRealtime()
                KeyValueStore.instance.edit().put("app_life.app_alive_milliseconds", elapsedRealtime)
            }
            aliveTimer.owner.handler.removeCallbacks(aliveTimer.task)
            aliveTimer.running = false
            val timeoutTask = endTimer.timeoutTask
            timeoutTask.owner.handler.removeCallbacks(timeoutTask.runnable)
            // With the default of 30000, the timeout runs 30 s after the last stop unless a start
            // cancels it first.
            timeoutTask.owner.handler.postDelayed(timeoutTask.runnable, timeoutTask.owner.timeoutMillis.toLong())
        }
    }

}
