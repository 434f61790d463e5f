/*
 * Carries HTTP over TLS on a non-blocking SocketChannel, with a client-mode SSLEngine between the
 * socket and an HttpClientConnection. Reads fill netReadBuffer, unwrap it into appReadBuffer and
 * pass the plaintext to onReceive. Writes stage the connection's outgoing bytes in appWriteBuffer,
 * wrap them into netWriteBuffer and send them. The network buffers keep their contents between
 * selector callbacks, so partial TLS records and partial writes resume on the next call. Errors go
 * to handleError, and end of stream is reported as in the plain channel.
 */
package cn.m4399.analy

import android.os.Build
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.SocketChannel
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLEngine
import javax.net.ssl.SSLEngineResult

class TlsChannel(socketChannel: SocketChannel, callback: AnalyticsMarker) :
    AbstractNioSocket(socketChannel, callback) {
    /**
     * Kept in write mode between reads, so new socket bytes are appended after any undecoded TLS
     * data left over.
     */
    private var netReadBuffer: ByteBuffer
    /**
     * Starts flipped and empty so that the first doWrite wraps fresh data. It is replaced by a
     * packet-sized buffer on BUFFER_OVERFLOW.
     */
    private var netWriteBuffer = ByteBuffer.allocate(4 * 1024).also { it.flip() }
    /**
     * Replaced by a buffer of the session's application size when unwrap reports BUFFER_OVERFLOW.
     */
    private var appReadBuffer = ByteBuffer.allocate(4 * 1024)
    private val appWriteBuffer = ByteBuffer.allocate(4 * 1024).also { it.flip() }
    private val sslEngine: SSLEngine

    init {
        netReadBuffer = ByteBuffer.allocate(4 * 1024)
        val sslContext = SSLContext.getDefault()
        val peer = socketChannel.remoteAddress as InetSocketAddress
        // The peer host and port go to the engine, and the endpoint check below matches the
        // certificate against this host.
        sslEngine = sslContext.createSSLEngine(peer.hostString, peer.port)
        sslEngine.useClientMode = true
        // The certificate must name the host that was asked for (API 24 and up).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sslEngine.sslParameters = sslEngine.sslParameters.also { it.endpointIdentificationAlgorithm = "HTTPS" }
        }
    }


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

    @Throws(IOException::class)
    private fun doRead() {
        var continueRead = true
        while (continueRead) {
            // size is checked only after decoding, so bytes from the final read are still
            // unwrapped before end of stream is handled.
            val size = channel.read(netReadBuffer)

            netReadBuffer.mark()
            // Switches to read mode over everything buffered so far, including leftovers from
            // earlier passes.
            netReadBuffer.flip()
            if (netReadBuffer.hasRemaining()) {
                // Cleared on every pass, so onReceive has to use or copy the plaintext before the
                // next unwrap.
                appReadBuffer.clear()
                val result = sslEngine.unwrap(netReadBuffer, appReadBuffer)
                when (result.status) {
                    SSLEngineResult.Status.OK -> {
                        appReadBuffer.flip()
                        if (appReadBuffer.hasRemaining()) {
                            (callback as HttpClientConnection).onReceive(appReadBuffer)
                        }
                        if (netReadBuffer.hasRemaining()) {
                            // move the unread bytes to the front of the buffer
                            val leftover = netReadBuffer.remaining()
                            // Compacts by hand. For example, with capacity 4096 and 100 bytes left
                            // at position 300, the bytes move to 0..99. Position 100 and limit
                            // 4096 then restore write mode. continueRead stays true, so the loop
                            // reads again and unwraps the rest.
                            for (i in 0 until leftover) {
                                netReadBuffer.put(i, netReadBuffer.get())
                            }
                            netReadBuffer.position(leftover)
                            netReadBuffer.limit(netReadBuffer.capacity())
                        } else {
                            // Everything was consumed, so the buffer starts empty and waits for
                            // the next read event.
                            netReadBuffer.clear()
                            continueRead = false
                        }
                    }
                    SSLEngineResult.Status.BUFFER_UNDERFLOW -> {
                        // Underflow means the record is incomplete. If the buffer is smaller than
                        // the session's packet size, the remaining bytes are copied into a larger
                        // buffer, which is left in write mode. Otherwise the buffer is reopened
                        // for appending. Either way the loop waits for more socket data.
                        val newSize = sslEngine.session.packetBufferSize
                        if (netReadBuffer.capacity() < newSize) {
                            val newBuffer = ByteBuffer.allocate(newSize)
                            newBuffer.put(netReadBuffer)
                            netReadBuffer = newBuffer
                        } else {
                            netReadBuffer.position(netReadBuffer.limit())
                            netReadBuffer.limit(netReadBuffer.capacity())
                        }
                        continueRead = false
                    }
                    SSLEngineResult.Status.BUFFER_OVERFLOW -> {
                        // The plaintext did not fit. A larger app buffer is made, and the net
                        // bytes are kept by reopening the buffer for appending, so they are
                        // unwrapped again on the next read event.
                        appReadBuffer = ByteBuffer.allocate(sslEngine.session.applicationBufferSize)
                        netReadBuffer.position(netReadBuffer.limit())
                        netReadBuffer.limit(netReadBuffer.capacity())
                        continueRead = false
                    }
                    SSLEngineResult.Status.CLOSED -> {
                        // The engine reports the TLS session closed, so read events are no longer
                        // wanted.
                        val key = channel.keyFor(READ_SELECTOR)
                        key.cancel()
                        continueRead = false
                    }
                    else -> {
                        continueRead = false
                    }

                }
            } else {
                continueRead = false
            }
            if (size == -1) { // 对端关闭
                val callback: HttpClientConnection = callback as HttpClientConnection
                val msgParser: HttpLineParser = callback.parser
                // response fully parsed
                if (msgParser.state == 13 && msgParser.pendingLength == null) {
                    callback.notifyResponse()
                } else {
                    // finish current connection
                    if (!callback.finished) {
                        // finished keeps a failed connection from being reported twice.
                        callback.finished = true
                        callback.connection?.close()
                        val statusLine = StatusLine(-1, "read end")
                        val headers = StringListMap()
                        val body = callback.responseContentClass.getConstructor(AsciiBuffer::class.java,
                            String::class.java).newInstance(AsciiBuffer(0), "") as ResponseBody
                        val response = HttpResponse(statusLine, headers, body)
                        callback.callback.onResponse(response)
                    }
                }
                // Runs on both branches, so the channel stops getting read events once the peer
                // has closed.
                val key = channel.keyFor(READ_SELECTOR)
                key.cancel()
            }
        }
    }

    @Throws(IOException::class)
    private fun doWrite() {
        if (!netWriteBuffer.hasRemaining()) { // encrypted data equals 0
            // Plaintext is refilled only after the previous chunk has been fully wrapped.
            if (!appWriteBuffer.hasRemaining()) {
                // refresh buffer
                appWriteBuffer.clear()
                val callback: HttpClientConnection = callback as HttpClientConnection
                while (appWriteBuffer.hasRemaining() && callback.buffer.hasRemaining()) {
                    appWriteBuffer.put(callback.buffer.get())
                }
                appWriteBuffer.flip()
            }
            // With no plaintext, the wrap still goes ahead when the engine needs to send handshake
            // data (NEED_WRAP) or is not handshaking. In the second case an empty wrap produces
            // nothing and returns in the OK branch. In states such as NEED_UNWRAP it waits.
            if (!appWriteBuffer.hasRemaining() && sslEngine.handshakeStatus != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING && sslEngine.handshakeStatus != SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                return
            }
            netWriteBuffer.clear()
            // Plaintext that wrap leaves unconsumed stays in appWriteBuffer, and the refill above
            // is skipped while it remains.
            val result = sslEngine.wrap(appWriteBuffer, netWriteBuffer)
            when (result.status) {
                SSLEngineResult.Status.OK -> {
                    netWriteBuffer.flip()
                    if (!netWriteBuffer.hasRemaining()) {
                        return
                    }
                }
                SSLEngineResult.Status.BUFFER_OVERFLOW -> {
                    // The new buffer starts flipped and empty, so the next doWrite wraps the same
                    // plaintext again into the larger space.
                    val newSize = sslEngine.session.packetBufferSize
                    val newNetWriteBuffer = ByteBuffer.allocate(newSize)
                    newNetWriteBuffer.flip()
                    netWriteBuffer = newNetWriteBuffer
                    return
                }
                SSLEngineResult.Status.CLOSED -> {
                    netWriteBuffer.flip()
                    // The outbound side is closed, so write events are no longer wanted.
                    val key = channel.keyFor(WRITE_SELECTOR)
                    key.cancel()
                    return
                }
                else -> {
                    return
                }
            }
        }
        // Reached with leftover bytes from a partial write or with a freshly wrapped record.
        // Whatever is not written stays for the next onWrite.
        channel.write(netWriteBuffer)
    }

}
