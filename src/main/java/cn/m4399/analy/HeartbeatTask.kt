package cn.m4399.analy

internal class HeartbeatTask {
    fun sendHeartbeat() {
        if (AnalyticsCore.storage.session.sessionId().isNotEmpty()) {
            val heartbeat = Event("\$Heartbeat", true)
            AnalyticsCore.eventChannel.send(heartbeat)
        }
    }

    fun scheduleHeartbeat() {
        val handler = AnalyHandler
        val task = PeriodicTask({
            this.sendHeartbeat()
        }, handler, 1000L)
        handler.postDelayed(task, 1000L)
    }
}
