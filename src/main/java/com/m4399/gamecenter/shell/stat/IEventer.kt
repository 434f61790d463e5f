/*
 * Fluent event builder: title and property return the builder, and commit sends the event.
 */
package com.m4399.gamecenter.shell.stat

interface IEventer {
    fun title(title:String):IEventer
    fun property(key:String,value:Any):IEventer
    fun commit()
}
