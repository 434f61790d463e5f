/*
 * Carries the status line and body that deliverResponse checks and parses.
 */
package cn.m4399.analy

class HttpResponse(
        val status: StatusLine,
        header: StringListMap,
        val content: ResponseBody2)
