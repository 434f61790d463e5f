/*
 * A fluent builder for one analytics event. The constructor creates the underlying Event and
 * records the current time as the timing start. Property calls write into that Event. endTiming
 * stores the elapsed milliseconds as "$event_duration". commit enqueues the Event on
 * AnalyticsRuntime.eventChannel.
 */
package cn.m4399.analy.api

import cn.m4399.analy.AnalyticsRuntime
import cn.m4399.analy.Event
import cn.m4399.analy.SingletonHolder
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

class MobileEvent private constructor(name: String) {
    /**
     * Set at construction, so endTiming works even without startTiming. For example, created at
     * 1000 ms and ended at 1250 ms gives a duration of 250.
     */
    private var startTime = System.currentTimeMillis()
    private val event = Event(name, true)

    companion object {
        /**
         * 创建指定名称的事件：事件(event)是可以用来计数和分析的一些行为。
         */
        @JvmStatic
        fun maker(name: String): MobileEvent {
            return MobileEvent(name)
        }

        /**
         * 创建页面浏览事件（"$view"）。
         */
        @JvmStatic
        fun viewMaker(): MobileEvent {
            // The backslash keeps "$" literal, so the event name is "$view" rather than a
            // template.
            return MobileEvent("\$view")
        }
    }

    fun endTiming(): MobileEvent {
        // Measured from the latest startTiming call, or from construction if there was none.
        val duration = System.currentTimeMillis() - startTime
        event.putLong("\$event_duration", duration)
        return this
    }

    /**
     * Declared as throwing IOException so Java callers must handle it.
     */
    @Throws(IOException::class)
    fun route(route: String): MobileEvent {
        event.setLogRoute(route)
        return this
    }

    fun startTiming(): MobileEvent {
        startTime = System.currentTimeMillis()
        return this
    }

    /**
     * 设置页面标题
     */
    fun title(title: String): MobileEvent {
        return property("\$title", title)
    }

    fun property(name: String, value: String): MobileEvent {
        event.putString(name, value)
        return this
    }

    fun property(name: String, value: Double): MobileEvent{
        event.putDouble(name, value)
        return this
    }

    fun property(name: String, value: Float): MobileEvent {
        event.putFloat(name, value)
        return this
    }

    fun property(name: String, value: Int): MobileEvent {
        // Event.putInt takes the value before the name.
        event.putInt(value, name)
        return this
    }

    fun property(name: String, value: Long): MobileEvent {
        event.putLong(name, value)
        return this
    }

    fun property(name: String, value: JSONArray): MobileEvent {
        // JSON arrays and objects are converted through SingletonHolder.sharedHelper before being
        // stored in the Event.
        event.putJsonArray(name, SingletonHolder.sharedHelper.fromJsonArray(value))
        return this
    }

    fun property(name: String, value: JSONObject): MobileEvent {
        event.putJsonObject(name, SingletonHolder.sharedHelper.fromJsonObject(value))
        return this
    }

    fun property(name: String, value: Boolean): MobileEvent {
        event.putBoolean(name, value)
        return this
    }

    fun commit() {
        // Each call passes the same Event instance to the channel, so calling commit again
        // enqueues it again.
        AnalyticsRuntime.eventChannel.enqueue(event)
    }
}
