/*
 * Holds process-wide analytics state: the enabled flag, storage, the component registry and two
 * data channels, one for events and one for profiles, each backed by its own named EventCache.
 */
package cn.m4399.analy

object AnalyticsRuntime {
    var enabled = false
    val registry = AnalyticsCore

    val sessionState = PendingTaskQueue()

    var lastTimestamp: Long = 0
    @JvmField
    val storage = AnalyticsManager()
    @JvmField
    val dispatcher = ComponentRegistry()

    // Top-level channels.
    val eventChannel = run {
        val cache = EventCache("event")
        // Only the event channel wraps its cache in a reissuer; the profile channel uses a
        // validator.
        val eventReissuer = ProductReissuer(cache)
        DataChannel("event", Event::class.java, eventReissuer, cache)
    }

    val profileChannel = run {
        val cache = EventCache("profile")
        val eventValidator = EventValidator()
        DataChannel("profile", AnalyticsEvent::class.java, eventValidator, cache)
    }
}
