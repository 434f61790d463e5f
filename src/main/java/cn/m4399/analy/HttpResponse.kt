package cn.m4399.analy

internal class HttpResponse(
        val status: StatusLine,
        header: MultiValueMap<String, String>,
        val content: ResponseBody2)
