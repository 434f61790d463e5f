/*
 * Statistics hook that forwards events to EventHelper.onStatEvent. A null event id becomes "", and
 * parameters are filled into the map passed to the builder lambda. Page, pause/resume,
 * onEventValue and onEventLog calls do nothing here.
 */
package com.m4399.gamecenter.shell.app

import android.app.Activity

import com.framework.swapper.interfaces.IStatEvent
import com.m4399.gamecenter.fastplay.common.base.EventHelper

object StatEvent : IStatEvent {

    override fun onPageStart(pageName: String?) {
    }

    override fun onPageEnd(pageName: String?) {
    }

    override fun onPause(activity: Activity?) {
    }

    override fun onResume(activity: Activity?) {
    }

    /**
     * Sent with no parameters added.
     */
    override fun onEvent(eventId: String?) {
        EventHelper.onStatEvent(eventId ?: "") {

        }
    }

    override fun onEvent(eventId: String?, value: String?) {
        EventHelper.onStatEvent(eventId ?: "") {

        }
    }

    override fun onEvent(eventId: String?, vararg keysvalues: String?) {
        EventHelper.onStatEvent(eventId ?: "") {
            // Arguments alternate key, value. An empty or odd-length array adds no parameters. For
            // example, ("a","1",null,"x","b",null) gives {a=1, b=""}, because pairs with a null
            // key are skipped and a null value becomes "".
            if (keysvalues.isEmpty() || keysvalues.size % 2 != 0) {
                return@onStatEvent
            }

            for (i in 0 until keysvalues.size / 2) {
                val key = keysvalues[2 * i] ?: continue
                val value = keysvalues[2 * i + 1] ?: ""
                it[key] = value
            }
        }
    }

    override fun onEvent(eventId: String?, params: MutableMap<String, String>?) {
        EventHelper.onStatEvent(eventId ?: "") {
            // Null params adds nothing. Otherwise every entry is copied.
            if (null != params) {
                it.putAll(params)
            }
        }
    }

    override fun onEventValue(eventId: String?, params: MutableMap<String, String>?, value: Int) {
    }

    override fun onEvent(eventId: String?, label: String?, params: MutableMap<String, String>?) {
        // Only params reach the map. The label is not added.
        EventHelper.onStatEvent(eventId ?: "") {
            if (null != params) {
                it.putAll(params)
            }
        }
    }

    override fun onEventLog(eventId: String?, params: MutableMap<String, Any>?, isRealTime: Boolean) {
    }
}
