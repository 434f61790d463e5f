package com.framework.swapper.interfaces

import android.support.v4.util.ArrayMap

/**
 * User-Agent and extra headers of the app's HTTP requests.
 */
interface IHttpUserAgent {
    val downloadRequestAgent: String

    fun getHttpRequestAgent(): String

    fun getHttpRequestHeader(): ArrayMap<String, String?>
}
