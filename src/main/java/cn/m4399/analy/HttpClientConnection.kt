package cn.m4399.analy

import java.net.InetSocketAddress
import java.nio.ByteBuffer

/**
 * One HTTP exchange over the NIO sockets. The request is serialised into buffer, which the
 * channel writes out; the response is parsed as it arrives: status line (parser state 1), headers
 * (2) and body (13). pendingLength holds the body bytes still expected from Content-Length, or
 * null for a body that ends when the server closes the connection. The response, or the first
 * error, is handed on once.
 */
class HttpClientConnection(
    request: RequestSpec,
    val responseContentClass: Class<*>,
    private val onResponse: (HttpResponse) -> Unit
) : AnalyticsMarker {
    private val received = AsciiBuffer(0)
    val parser = HttpLineParser(received)
    val buffer: ByteBuffer
    @Volatile
    var finished = false
    var connection: AbstractNioSocket? = null
    val callback = ResponseCallback { onResponse(it) }

    init {
        val url = request.url
        val port = if (url.port != -1) url.port else url.defaultPort
        val message = HttpRequestMessage()
        message.requestLine.method = request.method.name
        message.requestLine.path = url.file.ifEmpty { "/" }
        message.requestLine.version = HttpVersions.toVersionString(2)
        message.headers.add("Host", if (url.port != -1) "${url.host}:$port" else url.host)
        request.headers.forEachValue { key, value -> message.headers.add(key, value) }
        request.body?.let {
            message.headers.add("Content-Type", it.contentType)
            message.headers.add("Content-Length", it.data.length.toString())
            message.body.delegate.append(it.data)
        }
        message.headers.add("Connection", "close")
        val bytes = message.serialize()
        buffer = ByteBuffer.wrap(bytes.bytes, 0, bytes.length)
        try {
            connection = SocketConnector.connect(InetSocketAddress(url.host, port), url.protocol == "https", this)
        } catch (e: Throwable) {
            handleError(e)
        }
    }

    fun onReceive(data: ByteBuffer) {
        val bytes = ByteArray(data.remaining())
        data.get(bytes)
        received.write(bytes)
        if (parser.state == 1) {
            val line = parser.readLine() ?: return
            parser.skipCrlf()
            val parts = line.split(' ', limit = 3)
            parser.headerParser.id = parts.getOrNull(1)?.toIntOrNull() ?: -1
            parser.headerParser.text = parts.getOrNull(2) ?: ""
            parser.state = 2
        }
        while (parser.state == 2) {
            val line = parser.readLine() ?: return
            parser.skipCrlf()
            val colon = line.indexOf(':')
            if (line.isEmpty()) {
                parser.pendingLength = parser.statusParser.contentLength?.trim()?.toIntOrNull()
                parser.state = 13
            } else if (colon > 0) {
                parser.statusParser.add(line.substring(0, colon).trim(), line.substring(colon + 1).trim())
            }
        }
        val cursor = parser.buffer
        val count = minOf(received.length - cursor.position, parser.pendingLength ?: Int.MAX_VALUE)
        parser.chunkParser.delegate.write(received.bytes.copyOfRange(cursor.position, cursor.position + count))
        cursor.position += count
        parser.pendingLength = parser.pendingLength?.minus(count)
        if (parser.pendingLength == 0) {
            parser.pendingLength = null
            notifyResponse()
        }
    }

    fun notifyResponse() {
        deliver(StatusLine(parser.headerParser.id, parser.headerParser.text), parser.chunkParser.delegate)
    }

    fun handleError(e: Throwable) {
        deliver(StatusLine(-1, e.message ?: e.toString()), AsciiBuffer(0))
    }

    private fun deliver(status: StatusLine, body: AsciiBuffer) {
        if (finished) return
        finished = true
        connection?.close()
        val content = responseContentClass.getConstructor(AsciiBuffer::class.java, String::class.java)
            .newInstance(body, "") as HttpContent
        callback.onResponse(HttpResponse(status, StringListMap(), content))
    }
}
