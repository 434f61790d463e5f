/*
 * The contract EventHelper delegates to: onEvent for plain events, and onStat for reports with a
 * flag for immediate sending.
 */
package com.m4399.gamecenter.fastplay.common.base

import android.content.Context

interface IEventHelper {
    fun onEvent(eventId: String, map: Map<String, Any>? = null)

    /**
     * 上报数据
     */
    fun onStat(context: Context, eventId:String, isImmediate:Boolean, map:Map<String, Any>? = null)

}
