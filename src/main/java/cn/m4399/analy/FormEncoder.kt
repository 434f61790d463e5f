/*
 * Builds an application/x-www-form-urlencoded body from a string map, percent-encoding each key
 * and value in ResponseBody2's default charset and tagging the bytes with a matching content type.
 */
package cn.m4399.analy

import java.net.URLEncoder

object FormEncoder {

    @JvmStatic
    fun encodeForm(map: HashMap<String, String>): TypedContent {
        val charset = ResponseBody2.DEFAULT_CHARSET
        val encoding = charset.name()
        val sb = StringBuilder()
        // Pairs follow the HashMap's unspecified iteration order, and an empty map gives an empty
        // body.
        for ((key, value) in map) {
            if (sb.isNotEmpty()) {
                sb.append('&')
            }
            sb.append(URLEncoder.encode(key, encoding))
                .append('=')
                .append(URLEncoder.encode(value, encoding))
        }
        val buffer = AsciiBuffer()
        buffer.write(sb.toString().toByteArray(charset))
        val mimeType =
            "application/x-www-form-urlencoded; charset=$encoding"

        return TypedContent(buffer, mimeType)
    }
}
