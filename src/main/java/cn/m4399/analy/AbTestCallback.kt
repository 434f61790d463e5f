/*
 * Finishes one A/B test variable lookup. Either outcome first cancels the pending timeout task on
 * the controller's main handler, then passes the callback a matched variant or its default. A
 * failure also dispatches a "$ABTestDebug" event with the variable, default, timeout and message.
 */
package cn.m4399.analy

import cn.m4399.analy.spi.IAsyncCallback

import org.json.JSONException
import org.json.JSONObject

class AbTestCallback(
    val manager: AbTestController,
    val timeoutTask: Runnable,
    val key: String,
    val defaultValue: Any,
    val callback: ABTestRequest,
    val timeoutMillis: Int
) : IAsyncCallback {

    override fun onFailure(code: Int, message: String?) {
        manager.mainHandler.removeCallbacks(timeoutTask)
        callback.deliverDefault()
        val ext = JSONObject()
        try {
            ext.put("info", "request_failure")
            ext.put("var", key)
            ext.put("default", defaultValue)
            ext.put("timeout", timeoutMillis)
            ext.put("message", message)
        } catch (e: JSONException) {
            // A JSONException stops filling ext, but the event is still sent with the fields put
            // so far.
            Logger.logThrowable(e)
        }
        val event = Event("\$ABTestDebug", false)
        event.putJsonObject("ext", SingletonHolder.sharedHelper.fromJsonObject(ext))
        AnalyticsRuntime.eventChannel.dispatch(event)
    }

    override fun onSuccess(result: Any?) {
        // The result must be a RouteTable, since any other type throws here.
        val routeTable = result as RouteTable
        manager.mainHandler.removeCallbacks(timeoutTask)
        val value = AbTestController.matchVariant(routeTable, key, defaultValue)
        if (value != null) {
            callback.deliverResult(value)
        } else {
            callback.deliverDefault()
        }
    }
}
