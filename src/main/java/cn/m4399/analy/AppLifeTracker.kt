/*
 * Reports the end of an app life when its pending timeout task runs, using the stored alive and
 * start times.
 */
package cn.m4399.analy

class AppLifeTracker(val owner: ActivityTracker) {
    var timedOut = true
    val timeoutTask = PendingTask(owner, ::reportLifeEnd)

    private fun reportLifeEnd() {
        val alive = KeyValueStore.instance.getLong("app_life.app_alive_milliseconds") ?: 0L
        val launchedAt = KeyValueStore.instance.getLong("app_life.app_start_milliseconds") ?: 0L

        // Missing keys read as 0, so an alive time of 5000 with no start time reports 5000 ms.
        val millis = alive - launchedAt
        owner.reporter?.scheduleAppEnd(millis)
        val editor = KeyValueStore.instance.edit()
        editor.put("app_life.app_end_completed", true)
        timedOut = true
    }
}
