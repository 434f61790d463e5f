/*
 * Moves plain HTTP bytes between a SocketChannel and the HttpClientConnection passed as callback.
 * A read pulls up to 4 KiB and passes it to onReceive. A write refills a 4 KiB staging buffer from
 * the connection's outgoing buffer once the last chunk is fully sent. Any exception goes to
 * handleError. At end of stream it reports the parsed response. If parsing had not finished, it
 * closes the connection and reports a status -1 "read end" response with empty headers and body.
 */
package cn.m4399.analy

import java.nio.ByteBuffer
import java.nio.channels.SocketChannel

class PlainChannel(socketChannel: SocketChannel, callback: AnalyticsMarker)
    : AbstractNioSocket(socketChannel, callback) {
    /**
     * Flipped at once so that it starts empty in read mode, which makes the first doWrite refill
     * it.
     */
    private val writeBuffer = ByteBuffer.allocate(4 * 1024).also { it.flip() }
    private val readBuffer = ByteBuffer.allocate(4 * 1024)

    override fun onRead() {
        try {
            doRead()
        } catch (e: Throwable) {
            (callback as HttpClientConnection).handleError(e)
        }
    }

    override fun onWrite() {
        try {
            doWrite()
        } catch (e: Throwable) {
            (callback as HttpClientConnection).handleError(e)
        }
    }

    private fun doRead() {
        readBuffer.clear()
        val size = channel.read(readBuffer)
        readBuffer.flip() // writing -> reading
        if (size == -1) {
            val callback: HttpClientConnection = callback as HttpClientConnection
            val msgParser: HttpLineParser = callback.parser
            // response fully parsed
            if (msgParser.state == 13 && msgParser.pendingLength == null) {
                callback.notifyResponse()
            } else {
                // finish current connection
                if (!callback.finished) {
                    // finished is set before reporting, so a later end-of-stream does not report a
                    // second time.
                    callback.finished = true
                    callback.connection?.close()
                    val statusLine = StatusLine(-1, "read end")
                    val headers = StringListMap()
                    // The body type is built by reflection, so it needs a public constructor
                    // taking (AsciiBuffer, String).
                    val body = callback.responseContentClass.getConstructor(AsciiBuffer::class.java,
                        String::class.java).newInstance(AsciiBuffer(0), "") as ResponseBody
                    val response = HttpResponse(statusLine, headers, body)
                    callback.callback.onResponse(response)
                }
            }
            // Cancelling the read key stops selector events for the closed channel. A read of 0
            // bytes does nothing at all.
            val key = channel.keyFor(READ_SELECTOR)
            key.cancel()
        } else if (size > 0) {
            (callback as HttpClientConnection).onReceive(readBuffer)
        }

    }

    private fun doWrite() {
        // last write done
        if (!writeBuffer.hasRemaining()) {
            writeBuffer.clear()
            val callback: HttpClientConnection = callback as HttpClientConnection
            // Copies byte by byte until the staging buffer is full or the connection's buffer is
            // drained.
            while (writeBuffer.hasRemaining() && callback.buffer.hasRemaining()) {
                writeBuffer.put(callback.buffer.get())
            }
            writeBuffer.flip()
        }
        if (!writeBuffer.hasRemaining()) {
            return
        }
        // A partial write leaves the rest in writeBuffer. The next onWrite then skips the refill
        // and sends those bytes first.
        channel.write(writeBuffer)
    }
}
