/*
 * Builds a router description step by step. The constructor puts the url into routerJson at once,
 * and the setters record params, request code, login flag, animation flag and Intent flags. build
 * then copies whichever of these were set into routerJson under RouterConstants keys. Each setter
 * returns the builder, so calls can be chained. build writes into the same routerJson every time
 * and returns it, so later setters followed by another build change that same object.
 */
package com.m4399.gamecenter.plugin

import android.util.Log

import org.json.JSONObject

/**
 * App路由跳转构建类
 */
open class RouterBuilder(val routerUrl: String) {
    var params: JSONObject? = null
        private set
    /**
     * -1 means unset, and build then leaves the key out.
     */
    private var requestCode: Int = -1
    private var needLogin: Boolean? = null
    private var anim: Boolean? = null
    private var mflags: IntArray? = null


    val routerJson = JSONObject()
    init {
        this.routerJson.put(RouterConstants.KEY_JSON_URL, routerUrl)
    }

    /**
     * only [Number，String，Boolean，JSONObject] type is support
     */
    open fun params(key: String, value: Any): RouterBuilder {
        if (params == null) {
            params = JSONObject()
        }
        // Other types are logged and dropped, but params was already created above, so build still
        // writes an empty params object.
        if (value is Number || value is String || value is Boolean || value is JSONObject) {
            params!!.put(key, value)
        } else {
            Log.e("route", "Value type not support!!, $value ${value.javaClass.simpleName}")
        }
        return this
    }

    fun requestCode(requestCode: Int): RouterBuilder {
        this.requestCode = requestCode
        return this
    }

    fun needLogin(need: Boolean?): RouterBuilder {
        this.needLogin = need
        return this
    }

    /**
     * 设置Intent的flags，例如：
     * setFlags(Intent.FLAG_ACTIVITY_Xx, Intent.FLAG_ACTIVITY_Xxx, ...)
     */
    fun setFlags(vararg intentFlags: Int): RouterBuilder {
        // Replaces any earlier flags instead of adding to them; a call with no arguments gives an
        // empty array, which build omits.
        mflags = intentFlags
        return this
    }

    fun needAnim(need: Boolean?): RouterBuilder {
        this.anim = need
        return this
    }

    fun build(): JSONObject {
        params?.let { routerJson.put(RouterConstants.KEY_ROUTER_PARAMS, it) }
        anim?.let { routerJson.put(RouterConstants.KEY_ANIM, it) }
        needLogin?.let { routerJson.put(RouterConstants.KEY_PRIVATE, it) }
        if (requestCode != -1) {
            routerJson.put(RouterConstants.KEY_REQUEST_CODE, requestCode)
        }
        if (mflags?.isNotEmpty() == true) {
            // Stored as one comma-joined string, e.g. setFlags(0x10000000, 0x04000000) gives
            // "268435456,67108864".
            routerJson.put(RouterConstants.KEY_FLAGS, mflags?.joinToString(","))
        }
        return routerJson
    }
}
