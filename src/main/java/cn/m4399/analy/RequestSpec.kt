/*
 * Holds a request's URL, headers and optional body; the method is always POST.
 */
package cn.m4399.analy

import java.net.URL

class RequestSpec(url: URL) {
    val headers = StringListMap()
    val method = HttpMethod.POST
    var body: ResponseBody2? = null
    val url: URL = url
}
