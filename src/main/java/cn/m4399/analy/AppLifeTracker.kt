package cn.m4399.analy

class AppLifeTracker(private val app: AppLifeTracker2) {
    private var active = true
    private val lifeCycleTimer = PendingTask(app, ::reportLifeEnd)

    private fun reportLifeEnd() {
        val alive = KeyValueStore.instance.getLong("app_life.app_alive_milliseconds") ?: 0L
        val launchedAt = KeyValueStore.instance.getLong("app_life.app_start_milliseconds") ?: 0L

        // A missing timestamp counts as 0. For example, alive 5000 and start 2000 report 3000.
        val millis = alive - launchedAt
        app.listener?.scheduleAppEnd(millis)
        val editor = KeyValueStore.instance.edit()
        editor.writer.putBoolean(KeyCodec.encode("app_life.app_end_completed"), true)
        active = true
    }
}
