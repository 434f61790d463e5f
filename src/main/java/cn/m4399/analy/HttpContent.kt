package cn.m4399.analy

import java.nio.charset.Charset

/**
 * A request or response body: its bytes and content type. Response bodies are built through the
 * (AsciiBuffer, String) constructor by reflection.
 */
open class HttpContent(val data: AsciiBuffer, val contentType: String) {
    /** The body text, decoded with DEFAULT_CHARSET. */
    override fun toString(): String = String(data.bytes, 0, data.length, DEFAULT_CHARSET)

    companion object {
        @JvmField
        val DEFAULT_CHARSET: Charset = Constants.UTF8_CHARSET
    }
}

enum class HttpMethod { POST }
