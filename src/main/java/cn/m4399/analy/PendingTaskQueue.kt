/*
 * Holds tasks until the queue is marked ready, then runs them in the order they arrived. Both
 * public methods move onto the work thread, so calls made through them touch ready and waitList
 * only on that thread.
 */
package cn.m4399.analy

import java.util.LinkedList

class PendingTaskQueue {

    private var ready = false
    private val waitList = LinkedList<Runnable>()

    fun markReadyAndFlush() {
        AnalyHandler.workHandler.runOrPost { flushWaitList(this) }
    }

    fun runWhenReady(runnable: Runnable) {
        AnalyHandler.workHandler.runOrPost { runOrQueue(this, runnable) }
    }

    companion object {
        fun flushWaitList(queue: PendingTaskQueue) {
            // Set before draining, so tasks that arrive from now on run directly.
            queue.ready = true
            val it = queue.waitList.iterator()
            while (it.hasNext()) {
                it.next().run()
                it.remove()
            }
        }

        fun runOrQueue(queue: PendingTaskQueue, runnable: Runnable) {
            if (queue.ready) {
                runnable.run()
            } else {
                queue.waitList.add(runnable)
            }
        }
    }
}
