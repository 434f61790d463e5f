/*
 * Holds a request line's method, path and version, all empty until set.
 */
package cn.m4399.analy

class RequestLine {
    var method: String = ""
    var path: String = ""
    var version: String = ""
}
