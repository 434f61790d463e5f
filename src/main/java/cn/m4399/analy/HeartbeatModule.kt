package cn.m4399.analy

import android.content.Context
import cn.m4399.analy.api.MobileAnalytics

class HeartbeatModule : AnalyticsInitializer {

    val worker = HeartbeatTask()

    override fun initContext(context: Context): Unit = throw NullPointerException()

    /**
     * Starts the heartbeat when the SDK config enables it.
     */
    override fun initWithOptions(initializer: MobileAnalytics.Initializer) {
        if (AnalyticsGlobals.sdkConfig.useHeartbeat) {
            // Start heartbeat.
            worker.scheduleHeartbeat()
        }
    }
}
