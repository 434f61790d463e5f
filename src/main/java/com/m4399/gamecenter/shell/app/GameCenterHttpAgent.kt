/*
 * Supplies the HTTP user agent and extra request headers, both read from values held in
 * FastPlayEnvironment.
 */
package com.m4399.gamecenter.shell.app

import android.support.v4.util.ArrayMap
import android.text.TextUtils

import com.framework.swapper.interfaces.IHttpUserAgent
import com.framework.utils.JSONUtils
import com.m4399.gamecenter.fastplay.common.FastPlayEnvironment

object GameCenterHttpAgent : IHttpUserAgent {
    override val downloadRequestAgent: String
        get() = ""

    override fun getHttpRequestAgent(): String {
        // A non-empty FastPlayEnvironment.requestUA wins; otherwise the fixed fallback agent
        // string below is used.
        if (!TextUtils.isEmpty(FastPlayEnvironment.requestUA)) {
            return FastPlayEnvironment.requestUA
        }
        return "4399GameCenter/8.2.0.4(android;test;10;1080x1920;4g;1987.698;baidu)"
    }

    override fun getHttpRequestHeader(): ArrayMap<String, String?> {
        val headers = ArrayMap<String, String?>()
        // requestHeader is parsed as a JSON object, and each of its keys becomes a header holding
        // that key's string value.
        val headerObj = JSONUtils.parseJSONObjectFromString(FastPlayEnvironment.requestHeader)
        headerObj.keys().forEach {
            headers[it] = headerObj.getString(it)
        }
        return headers
    }
}
