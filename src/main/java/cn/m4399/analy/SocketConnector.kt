/*
 * Opens socket channels with a connect timeout, registers them with the two shared selectors of
 * AbstractNioSocket, and polls those selectors without blocking. connect blocks until the
 * connection succeeds or the timeout task closes the channel. It then switches the channel to
 * nonblocking mode and attaches the wrapper to both registrations. pollAll is run periodically by
 * AbstractNioSocket's companion. It checks the write selector and then the read selector, calling
 * onWrite or onRead on each ready wrapper.
 */
package cn.m4399.analy

import java.io.IOException
import java.net.InetSocketAddress
import java.nio.channels.SelectionKey
import java.nio.channels.SocketChannel
import java.security.NoSuchAlgorithmException
import java.util.concurrent.atomic.AtomicBoolean

class SocketConnector {

    @Throws(IOException::class)
    private fun transRead() {
        val selector = AbstractNioSocket.READ_SELECTOR

        val callback: ResultCallback<AbstractNioSocket> = ResultCallback { dispatchRead(it) }

        // selectNow returns at once; zero ready keys ends this pass with nothing dispatched.
        if (0 >= selector.selectNow()) {
            return
        }

        val iterator = selector.selectedKeys().iterator()
        while (iterator.hasNext()) {
            val key = iterator.next()
            // The attachment is the wrapper that connect supplied at registration.
            val socket = key.attachment() as AbstractNioSocket
            callback.onResult(socket)
            // Removing the key clears it from the selected set, so a later selectNow can report it
            // again.
            iterator.remove()
        }
    }
    @Throws(IOException::class)
    private fun transWrite() {
        val selector = AbstractNioSocket.WRITE_SELECTOR

        val callback: ResultCallback<AbstractNioSocket> = ResultCallback { dispatchWrite(it) }

        if (0 >= selector.selectNow()) {
            return
        }

        val iterator = selector.selectedKeys().iterator()
        while (iterator.hasNext()) {
            val key = iterator.next()
            val socket = key.attachment() as AbstractNioSocket
            callback.onResult(socket)
            iterator.remove()
        }
    }

    internal fun pollAll() {
        try {
            // The write pass runs first, and an IOException there skips the read pass until the
            // next poll. Other exceptions, including any from onRead or onWrite, are not caught
            // here.
            transWrite()
            transRead()
        } catch (e: IOException) {
            if (AnalyticsGlobals.isDebugMode()) {
                e.printStackTrace()
            }
        }

    }

    companion object {

        private fun dispatchRead(session: AbstractNioSocket) {
            session.onRead()
        }

        private fun dispatchWrite(session: AbstractNioSocket) {
            session.onWrite()
        }

        @Throws(IOException::class, NoSuchAlgorithmException::class)
        fun connect(
            inetSocketAddress: InetSocketAddress, useTls: Boolean,
            callback: AnalyticsMarker
        ): AbstractNioSocket {
            if (inetSocketAddress.isUnresolved) {
                throw IOException("unresolved address: $inetSocketAddress")
            }


            val socketChannel = SocketChannel.open()
            try {
                // The timeout task and this thread share this flag; whichever flips it from true
                // to false first decides the outcome.
                val connectTimeoutCanRun = AtomicBoolean(true)

                // Closes the channel if the connect call takes too long
                val closeIfTimedOut =
                    Runnable {
                        try {
                            if (connectTimeoutCanRun.compareAndSet(true, false)) {
                                socketChannel.close()
                            }
                        } catch (ignored: Throwable) {
                        }
                    }


                val handler = AnalyHandler.workHandler

                // Add timeout task
                handler.postDelayed(closeIfTimedOut, CONNECT_TIMEOUT.toLong())
                // The channel is still in blocking mode here, so this call waits; if the timeout
                // task closes the channel meanwhile, connect throws.
                val isSuccess = socketChannel.connect(inetSocketAddress)
                // Remove the timeout task
                handler.removeCallbacks(closeIfTimedOut)

                // The compareAndSet keeps a late timeout from closing a good channel and also
                // detects a timeout that has already fired.
                if (!isSuccess || !connectTimeoutCanRun.compareAndSet(true, false)) {
                    throw IOException("not connect to $inetSocketAddress")
                }

                // Selector registration requires nonblocking mode.
                socketChannel.configureBlocking(false)

                val sc: AbstractNioSocket = if (useTls)
                    TlsChannel(socketChannel, callback)
                else
                    PlainChannel(socketChannel, callback)

                // Register read and write states to selectors
                sc.channel.register(
                    AbstractNioSocket.WRITE_SELECTOR,
                    SelectionKey.OP_WRITE,
                    sc
                )

                sc.channel.register(
                    AbstractNioSocket.READ_SELECTOR,
                    SelectionKey.OP_READ,
                    sc
                )

                return sc
            } catch (e: Throwable) {
                // Clean if unconnected
                try {
                    socketChannel.close()
                } catch (ignored: Throwable) {
                }
                throw e
            }
        }

        private const val CONNECT_TIMEOUT = 1000 // ms
    }
}
