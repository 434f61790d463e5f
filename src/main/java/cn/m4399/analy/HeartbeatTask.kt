/*
 * Sends a $Heartbeat event through AnalyticsRuntime.eventChannel, but only while a session id is
 * set. Scheduling posts a PeriodicTask for this on the work handler with a 1000 ms delay.
 */
package cn.m4399.analy

class HeartbeatTask {
    fun sendHeartbeat() {
        if (AnalyticsRuntime.storage.appInfo.sid.isNotEmpty()) {
            val heartbeat = Event("\$Heartbeat", true)
            AnalyticsRuntime.eventChannel.send(heartbeat)
        }
    }

    fun scheduleHeartbeat() {
        val handler = AnalyHandler.workHandler
        val task = PeriodicTask({
            this.sendHeartbeat()
        }, handler, 1000L)
        handler.postDelayed(task, 1000L)
    }
}
