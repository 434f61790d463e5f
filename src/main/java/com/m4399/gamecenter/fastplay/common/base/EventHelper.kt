/*
 * Forwards analytics calls to realImpl, a pluggable IEventHelper. While realImpl is null every
 * call is silently dropped, though the caller's map-filling lambda still runs and the debug log is
 * still written.
 */
package com.m4399.gamecenter.fastplay.common.base

import com.m4399.framework.BaseApplication

import timber.log.MyLog

object EventHelper {
    var realImpl:IEventHelper? = null
    fun onEvent(eventId: String, map:Map<String, Any>? = null) {
        realImpl?.onEvent(eventId, map)
    }
    fun onEvent(eventId:String,map:((HashMap<String, Any>)->Unit))
    {
        val eventMap = HashMap<String,Any>()
        map.invoke(eventMap)
        realImpl?.onEvent(eventId, eventMap)
    }
    /**
     * Reports under the caller's eventId and always asks for immediate sending.
     */
    fun onStat(eventId: String, map:((HashMap<String, Any>)->Unit)){
        val eventMap = HashMap<String,Any>()
        map.invoke(eventMap)
        realImpl?.onStat(BaseApplication.getApplication(),eventId,true,eventMap)
        MyLog.d(this,"eventId: $eventId data: $eventMap")
    }
    /**
     * Sends every event under the shared id "stat_event" and carries the real id in the "event_id"
     * field; that field is set after the lambda, so it overwrites any value the caller put there.
     */
    fun onStatEvent(eventId: String, map:((HashMap<String, Any>)->Unit)){
        val eventMap = HashMap<String,Any>()
        map.invoke(eventMap)
        eventMap["event_id"]=eventId
        realImpl?.onStat(BaseApplication.getApplication(),"stat_event",true,eventMap)
        MyLog.d(this,"eventId: $eventId data: $eventMap")
    }
}
