/*
 * Base for nonblocking socket wrappers that subclasses drive through onRead and onWrite. Every
 * instance shares the companion's one read selector and one write selector. Loading the class
 * schedules a repeating poll that dispatches the ready channels.
 */
package cn.m4399.analy

import java.io.Closeable
import java.io.IOException
import java.nio.channels.Selector
import java.nio.channels.SocketChannel

abstract class AbstractNioSocket(
    socketChannel: SocketChannel,
    val callback: AnalyticsMarker
) : Closeable {

    val channel: SocketChannel = socketChannel

    override fun close() {
        try {
            this.channel.close()
        } catch (e: IOException) {
            if (AnalyticsGlobals.isDebugMode()) e.printStackTrace()
        }

    }

    abstract fun onRead()

    abstract fun onWrite()

    companion object {
        val READ_SELECTOR: Selector = Selector.open()
        val WRITE_SELECTOR: Selector = Selector.open()

        init {
            val connector = SocketConnector()
            AnalyHandler.ioHandler.postDelayed(
                PeriodicTask(
                    Runnable { connector.pollAll() },
                    AnalyHandler.ioHandler, TRANS_INTERVAL
                ), TRANS_INTERVAL
            )
        }

        // Because this is const, the 10 ms value is inlined, so the init block above reads 10 even
        // though the constant is declared after it.
        private const val TRANS_INTERVAL = 10L // ms
    }
}
