/*
 * Makes main-thread code wait for an asynchronous callback by spinning a nested Looper.loop().
 * resume or onCancel dispatches a message whose handler throws SyncerException, which unwinds the
 * nested loop and carries the result back to syncRun. awaitCount tracks nesting depth, and only
 * the innermost wait may be woken. Because dispatchMessage runs handleMessage on the calling
 * thread, the continuation must be completed on the looping thread for the throw to reach syncRun.
 */
package com.m4399.gamecenter.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.framework.utils.UMengEventUtils

/**
 * Description：让一个异步的操作同步到主线程执行，意味着异步调用方法处会被阻塞
 */
@Deprecated(message = "仅允许在java中使用，kotlin中请使用协程代替")
object MainThreadSyncer {
    const val MSG_WAKE_UP = 9
    private var awaitCount = 0
    private val wakeHandler = WakeHandler(Looper.getMainLooper())

    interface Runnable<T> {
        fun run(cancellableContinuation: CancellableContinuation<T>)
    }

    interface CancellableContinuation<T> {
        fun resume(result: T)
        fun onCancel()
    }

    fun <T> syncRun(runable: Runnable<T>) : T?{
        // Incremented before run so the continuation captures this call's depth as its index.
        awaitCount++
        try {
            runable.run(object : CancellableContinuation<T> {
                private val index = awaitCount
                override fun resume(result: T) {
                    wakeup(index, result)
                }

                override fun onCancel() {
                    wakeup<T?>(index, null)
                }

            })
            // Returns control only when SyncerException is thrown from a message handled inside
            // it.
            Looper.loop()
        } catch (syncerException: SyncerException) {
            syncerException.printStackTrace()
            // If run completes the continuation synchronously, the exception comes straight out of
            // run and no loop is entered.
            return syncerException.data as T?
        } finally {
            awaitCount--
        }
        return null
    }


    private fun <T> wakeup(index: Int, data: T) {
        when {
            // No syncRun is waiting, so the result is reported as an event and dropped.
            awaitCount == 0 -> UMengEventUtils.onEvent("dev_syncer_exception", "data:$data")
            index == awaitCount -> {
                val message = Message.obtain()
                message.obj = data
                message.what = MSG_WAKE_UP
                wakeHandler.dispatchMessage(message)
            }
            else -> {
                // An outer wait retries every 500 ms until the inner ones finish. For example, at
                // depth 2, index 1 is reposted until awaitCount drops to 1.
                wakeHandler.postDelayed({ wakeup(index, data) }, 500)
            }
        }
    }

    private class WakeHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_WAKE_UP) {
                throw SyncerException("Syncer wake up", msg.obj)
            }
            super.handleMessage(msg)
        }
    }


    private class SyncerException(msg: String, val data: Any?) : RuntimeException(msg)
}
