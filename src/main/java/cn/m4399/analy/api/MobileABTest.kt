/*
 * Offers three ways to read an experiment parameter from the default provider's helper controller.
 * fastFetchABTest first matches the cached route held in routeHolder. On a hit it delivers the
 * result at once. On a miss it posts a CachePoller to the main handler and also hands the same
 * request to fetchSync. asyncFetchABTest skips the cache and goes straight to fetchSync, while
 * fetchCacheABTest only reads the cache and returns synchronously. Each method rejects an empty
 * name or a null default, and the two listener-based ones raise any timeout below 50 ms to 50.
 */
package cn.m4399.analy.api

import android.os.SystemClock
import cn.m4399.analy.ABTestLogger
import cn.m4399.analy.ABTestRequest
import cn.m4399.analy.AbTestController
import cn.m4399.analy.AbTestManager
import cn.m4399.analy.CachePoller
import cn.m4399.analy.Logger
import cn.m4399.analy.ProviderHolder
import cn.m4399.analy.StringUtils
import cn.m4399.analy.spi.OnABTestReceiveListener

/**
 * 参数拉取工具类
 */
class MobileABTest {

    companion object {

        /**
         * def value in millisecond
         */
        private const val DEFAULT_TIMEOUT_MS = 30000

        /**
         * 快速实验参数获取, 优先同步返回缓存中匹配的实验值
         *
         * @param name 实验参数键
         * @param defaultValue 实验参数默认值
         * @param timeoutMs 超时毫秒数
         * @param listener 结果监听器
         */
        @JvmStatic
        @JvmOverloads
        fun <T> fastFetchABTest(
            name: String,
            defaultValue: T,
            timeoutMs: Int = DEFAULT_TIMEOUT_MS,
            listener: OnABTestReceiveListener<T>
        ) {
            // Clamping works on this copy, so the log message at the minimum check can still
            // report the caller's original timeoutMs.
            var tm = timeoutMs
            val currCore = ProviderHolder.defaultProvider
            val prefix = "fastFetchABTest"
            val analyticsImpl = currCore.analytics
            if (listener == null) {
                Logger.logThrowable(IllegalArgumentException("监听器不能为null"))
                return
            }
            try {
                // An empty name or a null default jumps to the catch below. For example, a name of
                // "" with a default of 0 makes the listener receive 0 before the exception is
                // logged.
                if (StringUtils.isNullOrEmpty(name)) {
                    throw IllegalArgumentException("参数名不能为空")
                } else if (defaultValue == null) {
                    throw IllegalArgumentException("默认值不能为null")
                }
            } catch (e: IllegalArgumentException) {
                // 参数无效时先回调默认值, 再记录异常
                try {
                    listener.onResult(defaultValue)
                    Logger.logThrowable(e)
                } catch (e2: IllegalArgumentException) {
                    Logger.logThrowable(e2)
                }
                return
            }
            try {
                // 超时不得小于最小值50毫秒
                if (tm < 50) {
                    Logger.log(
                        4,
                        "超时毫秒数:%d不能小于最小值,设为最小值:%d",
                        timeoutMs,
                        50
                    )
                    tm = 50
                }
                ABTestLogger.logPreGetRemote(prefix, name, tm)

                val controller = analyticsImpl.helper

                val request = ABTestRequest(prefix, name, defaultValue, tm, listener)

                // 优先同步返回缓存中匹配的实验值
                val active = AbTestController.matchVariant(controller.routeHolder.value, name, defaultValue)
                if (active != null) {
                    request.deliverResult(active)
                    return
                }

                // 未命中缓存, 2毫秒后轮询缓存, 同时登记请求等待远程结果
                val poller =
                    CachePoller(controller, request, name, defaultValue, tm)
                // The poller rechecks the cache 2 ms later on the main handler, and fetchSync then
                // registers the same request for a remote result, so both paths deliver through
                // one ABTestRequest.
                controller.mainHandler.postDelayed(poller, 2)
                controller.fetchSync(name, request, defaultValue, tm)
            } catch (e: IllegalArgumentException) {
                Logger.logThrowable(e)
            }
        }

        /**
         * 异步实验参数获取
         *
         * @param name 实验参数名
         * @param defaultValue 默认值
         * @param timeoutMs 超时毫秒数
         * @param listener 结果监听器
         */
        @JvmStatic
        @JvmOverloads
        fun <T> asyncFetchABTest(
            name: String,
            defaultValue: T,
            timeoutMs: Int = DEFAULT_TIMEOUT_MS,
            listener: OnABTestReceiveListener<T>
        ) {
            var tm = timeoutMs
            // This is only the tag passed to ABTestRequest and to the log call.
            var prefix = "asyncFetchABTest"
            val currCore = ProviderHolder.defaultProvider
            val analyticsImpl = currCore.analytics
            if (listener == null) {
                Logger.logThrowable(IllegalArgumentException("监听器不能为null"))
                return
            }
            try {
                if (StringUtils.isNullOrEmpty(name)) {
                    throw IllegalArgumentException("参数名不能为空")
                } else if (defaultValue == null) {
                    throw IllegalArgumentException("默认值不能为null")
                }
            } catch (e: IllegalArgumentException) {
                // 参数无效时先回调默认值, 再记录异常
                try {
                    listener.onResult(defaultValue)
                    Logger.logThrowable(e)
                } catch (e2: IllegalArgumentException) {
                    Logger.logThrowable(e2)
                }
                return
            }
            try {
                // This applies the same 50 ms floor as fastFetchABTest.
                if (tm < 50) {
                    Logger.log(
                        4,
                        "超时毫秒数:%d不能小于最小值,设为最小值:%d",
                        timeoutMs,
                        50
                    )
                    tm = 50
                }
                ABTestLogger.logPreGetRemote(prefix, name, tm)
                val request = ABTestRequest(prefix, name, defaultValue, tm, listener)
                // No cache lookup happens first, so even a cached value is answered only through
                // fetchSync.
                analyticsImpl.helper.fetchSync(
                    name, request,
                    defaultValue, tm
                )
            } catch (e: IllegalArgumentException) {
                Logger.logThrowable(e)
            }
        }

        /**
         * 获取实验参数缓存,如果没有,则直接返回默认值
         *
         * @param name 实验参数名
         * @param defaultValue 实验参数默认值
         */
        @JvmStatic
        fun <T> fetchCacheABTest(name: String, defaultValue: T): T {
            val currCore = ProviderHolder.defaultProvider
            val prefix = "fetchCacheABTest"
            // Starts as the default, so a cache miss or an invalid argument both return
            // defaultValue.
            var result = defaultValue
            val analyticsImpl = currCore.analytics
            try {
                if (StringUtils.isNullOrEmpty(name)) {
                    throw IllegalArgumentException("参数名不能为空")
                } else if (defaultValue == null) {
                    throw IllegalArgumentException("默认值不能为null")
                }
                // The timeout is null because this path never waits.
                ABTestLogger.logPreGetRemote(prefix, name, null)
                val controller = analyticsImpl.helper
                // The elapsed time measured from here covers only the cache match and is logged in
                // both branches.
                val start = SystemClock.elapsedRealtime()
                val active = AbTestController.matchVariant(controller.routeHolder.value, name, defaultValue)
                if (active != null) {
                    val value = active.value
                    // A cache hit is recorded with the matched variant's group id before being
                    // returned.
                    AbTestManager.addVariable(
                        name,
                        value,
                        active.meta.group.id
                    )
                    ABTestLogger.logGetRemote(
                        prefix,
                        name,
                        value,
                        defaultValue,
                        null,
                        SystemClock.elapsedRealtime() - start
                    )
                    // The matched value is returned cast to T.
                    result = value as T
                } else {
                    // 缓存中无匹配, 返回默认值
                    ABTestLogger.logGetRemote(
                        prefix, name, null, defaultValue,
                        null, SystemClock.elapsedRealtime() - start
                    )
                }
            } catch (e: IllegalArgumentException) {
                // No callback exists on this path, so the caller just receives the default after
                // the exception is logged.
                Logger.logThrowable(e)
            }
            return result
        }
    }
}
