package cn.m4399.analy

internal class RequestLine {
    var method: String = ""
    var path: String = ""
    var version: String = ""
}
