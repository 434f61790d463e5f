/*
 * Chainable builder for one analytics event; nothing is sent until commit.
 */
package com.m4399.gamecenter.sdks.Anayla4399

interface IEventer {
    fun title(title: String): IEventer
    fun property(key: String, value: Any): IEventer
    fun commit()
}
