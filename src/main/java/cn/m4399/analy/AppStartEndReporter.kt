/*
 * Builds and sends the app start and app end events. Both wait in the owner's task queue until it
 * is ready; a start is then posted to the IO handler, while an end runs where the queue runs it.
 * The event names get a "_fork" suffix whenever a namespace is set. After sending a start, the
 * owner's flags change so that later starts in the same process report firstTime false and
 * resumedFromBackground true.
 */
package cn.m4399.analy

class AppStartEndReporter(val owner: AppLifecycleObserver) {
    fun scheduleAppStart() {
        owner.taskQueue.runWhenReady { AnalyHandler.ioHandler.post { sendAppStart(owner) } }
    }

    fun scheduleAppEnd(duration: Long) {
        owner.taskQueue.runWhenReady { sendAppEnd(owner, duration) }
    }

    private fun sendAppStart(owner: AppLifecycleObserver) {
        val namespace: String = AnalyticsGlobals.namespace
        // An empty namespace gives "$AppStart"; any other namespace gives "$AppStart_fork".
        val name = if (namespace.isEmpty()) {
            EVENT_APP_START
        } else {
            EVENT_APP_START_PROXY
        }
        val event = Event(name, true)
        event.putBoolean(PROPERTY_APP_FIRST_TIME, owner.firstTime)
        event.putBoolean(PROPERTY_APP_RESUME_FROM_BACKGROUND, owner.resumedFromBackground)
        // This is the class name of the last started activity, or "" if it has been collected.
        event.putString(PROPERTY_APP_SCREEN_NAME, owner.currentActivity.get()?.javaClass?.name ?: "")
        event.putString(PROPERTY_APP_TITLE, owner.currentActivity.get()?.title?.toString() ?: "")
        AnalyticsRuntime.eventChannel.dispatch(event)

        // These flags change only after the event has been filled, so this event still carries the
        // old values.
        owner.firstTime = false
        owner.resumedFromBackground = true
    }

    private fun sendAppEnd(owner: AppLifecycleObserver, duration: Long) {
        val namespace: String = AnalyticsGlobals.namespace
        val name = if (namespace.isEmpty()) {
            EVENT_APP_END
        } else {
            EVENT_APP_END_PROXY
        }
        val event = Event(name, true)
        // The duration is the ms value computed by ActivityTracker from the stored alive and start
        // times.
        event.putLong(PROPERTY_APP_DURATION, duration)
        event.putString(PROPERTY_APP_SCREEN_NAME, owner.currentActivity.get()?.javaClass?.name ?: "")
        event.putString(PROPERTY_APP_TITLE, owner.currentActivity.get()?.title?.toString() ?: "")
        AnalyticsRuntime.eventChannel.dispatch(event)
    }

    companion object {
        const val EVENT_APP_START = "\$AppStart"
        const val EVENT_APP_END = "\$AppEnd"
        const val EVENT_APP_START_PROXY = EVENT_APP_START + "_fork"
        const val EVENT_APP_END_PROXY = EVENT_APP_END + "_fork"
        const val PROPERTY_APP_FIRST_TIME = "\$is_first_time"
        const val PROPERTY_APP_SCREEN_NAME = "\$screen_name"
        const val PROPERTY_APP_TITLE = "\$title"
        const val PROPERTY_APP_RESUME_FROM_BACKGROUND = "\$resume_from_background"
        const val PROPERTY_APP_DURATION = "\$event_duration"
    }
}
