/*
 * Contract for the analytics shell: one-time init, event builders and map-based events.
 */
package com.m4399.gamecenter.shell.stat

interface IAnaly4399Stat {
    fun init()
    fun obtainEventer(eventId: String? = null):IEventer
    fun onEvent(
        eventId: String,
        eventData: Map<String, Any?>?
    )
}
