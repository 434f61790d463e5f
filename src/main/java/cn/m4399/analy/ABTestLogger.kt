/*
 * Builds debug events named "$ABTestDebug" that describe remote-value lookups and sends them on
 * AnalyticsRuntime.eventChannel. Each method fills a JSONObject, converts it through
 * SingletonHolder.sharedHelper into the event's "ext" field, and sends the event. A JSONException
 * is only logged, so the event still goes out with whatever fields were already put.
 */
package cn.m4399.analy

import org.json.JSONException
import org.json.JSONObject

object ABTestLogger {
    /**
     * Reports a finished lookup of one variable with its value, default and timeout, plus the
     * elapsed time as "$event_duration".
     */
    fun logGetRemote(interf: String, variable: String, value: Any?, default: Any?, timeout: Int?, duration: Long) {
        val json = JSONObject()
        try {
            json.put("info", "got")
            json.put("interf", interf)
            json.put("var", variable)
            json.put("value", value)
            json.put("default", default)
            json.put("timeout", timeout)
            // In org.json, putting a null value removes the key, so "message" never appears here,
            // and "value", "default" or "timeout" are left out whenever they are null.
            json.put("message", null)
        } catch (e: JSONException) {
            Logger.logThrowable(e)
        }

        val e = Event("\$ABTestDebug", false)
        e.putJsonObject("ext", SingletonHolder.sharedHelper.fromJsonObject(json))
        e.putLong("\$event_duration", duration)
        AnalyticsRuntime.eventChannel.send(e)
    }

    /**
     * Reports a lookup that is about to start, so no value or duration is attached.
     */
    fun logPreGetRemote(interf: String, variable: String, timeout: Int?) {
        val json = JSONObject()
        try {
            json.put("info", "preget")
            json.put("interf", interf)
            json.put("var", variable)
            json.put("timeout", timeout)
        } catch (e: JSONException) {
            Logger.logThrowable(e)
        }

        val e = Event("\$ABTestDebug", false)
        e.putJsonObject("ext", SingletonHolder.sharedHelper.fromJsonObject(json))
        AnalyticsRuntime.eventChannel.send(e)
    }

    /**
     * Reports completion of the whole remote fetch under the fixed interf "getremote", carrying a
     * message instead of a single variable.
     */
    fun logRemoteGot(message: String, duration: Long) {
        val json = JSONObject()
        try {
            json.put("info", "got")
            json.put("interf", "getremote")
            json.put("message", message)
        } catch (e: JSONException) {
            Logger.logThrowable(e)
        }

        val e = Event("\$ABTestDebug", false)
        e.putJsonObject("ext", SingletonHolder.sharedHelper.fromJsonObject(json))
        e.putLong("\$event_duration", duration)
        AnalyticsRuntime.eventChannel.send(e)
    }
}
