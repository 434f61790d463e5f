/*
 * A ResponseBody built from a buffer and a content type string.
 */
package cn.m4399.analy

class JsonRequestBody(data: AsciiBuffer, type: String) : ResponseBody(data, type) {
    companion object {
        const val DEFAULT_VALUE = 0
    }
}
