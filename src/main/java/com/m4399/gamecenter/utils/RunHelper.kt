/*
 * Runs work on the main looper through one shared Handler, removes duplicate UI posts by runId
 * through runableMap, and hands background work to a shared pool or to per-instance single-thread
 * runners. postOnUi must be called on the main thread. A runableMap entry lasts only until its
 * runnable runs or is replaced.
 */
package com.m4399.gamecenter.utils

import android.os.Handler
import android.os.Looper
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Description：运行方法的帮助组件
 */
@Suppress("NAME_SHADOWING")
object RunHelper {
    /**
     * cancelUiThreadRunnable can only remove runnables that were posted through this handler.
     */
    private val mainHolder = Handler(Looper.getMainLooper())
    val runableMap = ConcurrentHashMap<String, Runnable>()
    /**
     * There are 8 core threads and at most 16, and even core threads end after 10 ms idle. With
     * the bounded queue of 1000, threads beyond 8 start only once the queue is full, and execute
     * is rejected when 16 threads are busy and 1000 tasks wait.
     */
    private val efficientExecutor = ThreadPoolExecutor(
        8, 16, 10, TimeUnit.MILLISECONDS,
        LinkedBlockingDeque(1000)
    ) { r ->
        Thread(r).also {
            // The name carries the thread priority, not an index.
            it.name = "Efficient executor:${it.priority}"
        }
    }.also { executor ->
        executor.allowCoreThreadTimeOut(true)
    }

    @JvmStatic
    fun measureTime(runnable: Runnable, tag: String? = null) {
        val start = System.currentTimeMillis()
        runnable.run()
        val end = System.currentTimeMillis()
        // Logs the elapsed milliseconds, under "measureTime" when no tag is given.
        Timber.tag(tag ?: "measureTime").v("run time ${end - start}")
    }

    @JvmStatic
    fun runOnUiThread(action: Runnable) {
        // Runs inline when already on the main thread; otherwise it posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run()
        } else {
            mainHolder.post(action)
        }
    }

    /**
     * 为了前端页面刷新问题，需要使用 runId 对刷新行为加锁
     */
    @JvmStatic
    fun postOnUi(runId: String, action: Runnable) {
        assertMainThread()
        // Cancels a still-pending post with the same runId, so for postOnUi("a", x) then
        // postOnUi("a", y) before the queue runs, only y runs.
        runableMap.remove(runId)?.let {
            mainHolder.removeCallbacks(it)
        }
        val replaceRun = Runnable {
            // The wrapper drops its own entry when it runs, so finished runnables do not stay in
            // the map.
            runableMap.remove(runId)
            action.run()
        }
        runableMap[runId] = replaceRun
        mainHolder.post(replaceRun)
    }

    /**
     * 返回是否位于主线程
     */
    fun isOnMainThread(): Boolean {
        return Looper.myLooper() == Looper.getMainLooper()
    }

    @JvmStatic
    fun assertMainThread() {
        check(isOnMainThread()) { "not on the main thread" }
    }

    @JvmStatic
    fun runOnEfficientThread(runnable: Runnable): RunHelper {
        efficientExecutor.execute(runnable)
        // Returns the object itself so calls can be chained.
        return RunHelper
    }

    @JvmStatic
    fun runOnUiDelayed(runnable: Runnable?, delayTime: Long = 0) {
        runnable ?: return
        // Only a zero delay on the main thread runs synchronously; a zero delay from another
        // thread still posts.
        if (delayTime == 0L && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHolder.postDelayed(runnable, delayTime)
        }
    }

    @JvmStatic
    fun cancelUiThreadRunnable(runable: Runnable) {
        mainHolder.removeCallbacks(runable)
    }

    class SingleRunner(val name: String = "single runner") {
        /**
         * A single thread runs tasks in submission order; it ends after 100 ms idle and is
         * recreated for the next task.
         */
        private val singleExecutor: Executor = ThreadPoolExecutor(
            1, 1, 100, TimeUnit.MILLISECONDS,
            LinkedBlockingDeque(1000)
        ) { r ->
            Thread(r).also {
                it.name = name
            }
        }.also { executor ->
            executor.allowCoreThreadTimeOut(true)
        }

        fun run(action: Runnable) {
            // Queues the action and returns at once.
            singleExecutor.execute(action)
        }
    }

}
