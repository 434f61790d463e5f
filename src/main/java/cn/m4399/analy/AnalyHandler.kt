/*
 * Provides two process-wide handlers, one for work and one for IO. Each runs on its own started
 * background thread, and both are created once on first use of the class.
 */
package cn.m4399.analy

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

/**
 * Extension of `Handler`.
 */
class AnalyHandler(looper: Looper) : Handler(looper) {

    fun runOrPost(runnable: Runnable) {
        if (Thread.currentThread() == looper.thread) runnable.run()
        else post(runnable)
    }

    override fun dispatchMessage(msg: Message) {
        try {
            super.dispatchMessage(msg)
        } catch (t: Throwable) {
            // A throwing task only prints its stack trace, so the looper keeps serving later
            // messages.
            t.printStackTrace()
        }
    }

    companion object {
        /**
         * Exposed to Java callers as a plain static field.
         */
        @JvmField
        val workHandler: AnalyHandler
        val ioHandler: AnalyHandler

        init {
            val workThread = HandlerThread("AnalyWorkThread")
            workThread.start()
            val ioThread = HandlerThread("AnalyIOThread")
            ioThread.start()
            workHandler = AnalyHandler(workThread.looper)
            ioHandler = AnalyHandler(ioThread.looper)
        }
    }
}
