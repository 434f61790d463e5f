/*
 * Analytics contract for the app: call init first, then report events directly or through
 * committed eventers.
 */
package com.m4399.gamecenter.sdks.Anayla4399

/**
 * 用来给app提供统计sdk的代理。
 */
interface IAnaly4399Stat {

    @Throws(ClassNotFoundException::class)
    fun init(    )
    fun onEvent(eventId: String, eventData: Map<String, Any?>?)

    /**
     * 传入eventId则生成对应的事件，为空时返回空实现。
     * 返回的对象，必须commit.
     */
    fun obtainEventer(eventId: String? = null): IEventer

}
