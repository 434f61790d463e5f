package cn.m4399.analy

import android.util.Pair

class HttpRequestMessage {
    val requestLine = RequestLine()
    val headers = HttpHeaders()
    val body = DelegateHolder()

    fun serialize(): AsciiBuffer {
        val buffer = AsciiBuffer(0)
        buffer.append(requestLine.method).append(' '.code.toByte())
                .append(requestLine.path).append(' '.code.toByte())
                .append(requestLine.version).append('\r'.code.toByte())
                .append('\n'.code.toByte())
        for (header: Pair<String, String> in headers.headers) {
            buffer.append(header.first).append(':'.code.toByte()).append(' '.code.toByte()).append(header.second)
                    .append('\r'.code.toByte()).append('\n'.code.toByte())
        }
        buffer.append('\r'.code.toByte()).append('\n'.code.toByte())
        // Body
        buffer.append(body.delegate)
        return buffer
    }
}
