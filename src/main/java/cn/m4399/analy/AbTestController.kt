/*
 * Fetches A/B test variant configuration off the main thread, keeps the current route table in
 * memory and in KeyValueStore under "abtest.data", and resolves single variant values against
 * caller defaults. buildRequest combines user and device fields from AnalyticsRuntime.storage with
 * the last stored config. loadConfig runs on the shared single-thread executor, persists a
 * successful response, merges it into routeHolder, then notifies AbTestManager and the callback.
 * fetchSync adds a main-thread timeout that delivers the default and reports a debug event. At
 * startup, initWithOptions restores the stored table and defers a refresh until initContext sees
 * an Activity.
 */
package cn.m4399.analy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import cn.m4399.analy.api.MobileAnalytics
import cn.m4399.analy.spi.IAsyncCallback
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AbTestController : AnalyticsInitializer {
    /**
     * Runs the timeout runnables that fetchSync posts, on the main thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    val client = VideoInfoLoader()
    /**
     * Current route table. initWithOptions and mergeConfig replace it with a new RouteTable rather
     * than changing the old one.
     */
    val routeHolder = RouteTableHolder()
    val dataStore = EmptyHolder()
    /**
     * Holds the startup refresh until initContext receives an Activity and flushes the queue.
     */
    val pendingTasks = PendingTaskQueue()

    /**
     * 组装 A/B Test 的参数（通用参数+变体配置）
     */
    fun buildRequest(): MediaInfo {
        // 基本参数
        val request = MediaInfo()
        request.mediaId = AnalyticsGlobals.mediaId
        val baseInfo = EventProperties()
        // user, device and app are bound to storage.appInfo, storage.userInfo and
        // storage.deviceInfo respectively; keep that mapping in mind when adding fields.
        val storage = AnalyticsRuntime.storage
        val user = storage.appInfo
        val device = storage.userInfo
        val app = storage.deviceInfo
        baseInfo.distinctId = user.distinctId
        baseInfo.uid = user.uid
        baseInfo.vid = user.vid
        baseInfo.appVersion = app.appVersionName
        baseInfo.versionCode = app.appVersionCode
        baseInfo.channel = user.channel
        baseInfo.brand = device.brand
        baseInfo.manufacturer = device.manufacturer
        baseInfo.model = device.model
        baseInfo.system = device.system
        request.baseInfo = baseInfo

        // 本地保存的实验配置
        val local = KeyValueStore.instance.getString("abtest.data")
        // A missing entry or malformed JSON yields null, so the request goes out without an
        // abtestVersion instead of failing. initWithOptions parses the same key the same way.
        var data = try {
            if (null == local) {
                null
            } else {
                AbTestResponse().apply {
                    valueOfJsonObject(JSONObject(local))
                }
            }
        } catch (e: JSONException) {
            Logger.logThrowable(e)
            null
        }
        // Only the stored variant list and its timestamp are sent back, not the rest of the stored
        // response.
        if (null != data) {
            val abtestConfig = AbTestConfig()
            abtestConfig.abTestItems = data.abtestInfo
            abtestConfig.timestamp = data.timeStamp
            request.abtestVersion = abtestConfig
        }
        return request
    }

    /**
     * 刷新已经存在的变体配置
     */
    fun refresh() {
        // Runs without a callback, so the result only updates routeHolder, storage and
        // AbTestManager, and failures are only logged.
        fetchAsync(null)
    }

    companion object {
        /**
         * One worker thread, so config loads run one at a time in submission order and never
         * overlap.
         */
        val executor: ExecutorService = Executors.newSingleThreadExecutor()

        /**
         * 在 timeout 时间内没有拉取到实验配置时上报超时事件
         */
        fun reportTimeout(key: String, request: ABTestRequest, default: Any, timeout: Int) {
            if (AnalyticsGlobals.isDebugMode()) {
                Logger.log(3, "请求超时:%s", key)
            }
            // The caller gets its default value before the debug event is built and sent.
            request.deliverDefault()
            val ext = JSONObject()
            try {
                ext.put("info", "timeout")
                ext.put("var", key)
                ext.put("default", default)
                ext.put("timeout", timeout)
            } catch (e: JSONException) {
                Logger.logThrowable(e)
            }
            // The event carries the key, default and timeout in ext, with info set to "timeout". A
            // JSONException while filling it is logged, and the event is still dispatched with
            // whatever fields were already put.
            val event = Event("\$ABTestDebug", false)
            event.putJsonObject("ext", SingletonHolder.sharedHelper.fromJsonObject(ext))
            AnalyticsRuntime.eventChannel.dispatch(event)
        }

        fun matchVariant(
            variants: RouteTable,
            key: String,
            default: Any,
        ): LookupResult? {
            // No route for the key means no variant, so the caller falls back to its default.
            val route = variants.routesByPath[key] ?: return null

            // Required same types
            val matched = when {
                "STRING" == route.type -> default is String
                "BOOLEAN" == route.type -> default is Boolean
                "INTEGER" == route.type -> default is Int
                "JSON" == route.type -> default is JSONObject
                else -> false
            }
            // The route's declared type must match the default's Kotlin type. For example, type
            // "INTEGER" with default 0 passes, but with default 0L it fails because a Long is not
            // an Int.
            if (!matched) {
                Logger.log(
                    6,
                    "请求的实验参数类型不匹配，请检查实验配置！ %s !== %s",
                    route.type, default.javaClass.toString()
                )
                return null
            }

            // Parse the variant value by the type of the default value.
            var variant: Any? = null
            try {
                // Parsing follows the default's type. For an INTEGER route with value "3" the
                // result is 3, while "abc" throws NumberFormatException, which is logged and
                // leaves variant null.
                variant = when (default) {
                    is Boolean -> route.value.toBoolean()
                    is Int -> route.value.toInt()
                    is String -> route.value
                    is JSONObject -> JSONObject(route.value)
                    else -> null
                }
            } catch (t: Throwable) {
                Logger.logThrowable(t)
            }

            // A null variant, from a failed parse, returns null rather than a LookupResult.
            return variant?.let {
                LookupResult(it, route)
            }
        }
    }

    fun fetchAsync(callback: AbTestCallback?) {
        // Returns immediately; the callback is invoked later on the executor thread, not on the
        // caller's thread.
        executor.submit(Runnable { loadConfig(callback) })
    }

    /**
     * 异步获取一个实验配置。在 timeout 时间内获取不到数据则上报超时
     */
    fun fetchSync(key: String, request: ABTestRequest, default: Any, timeout: Int) {
        // The timeout fires on the main thread after timeout milliseconds unless it is removed
        // first. The callback receives the same runnable.
        val runnable = Runnable { reportTimeout(key, request, default, timeout) }
        mainHandler.postDelayed(runnable, timeout.toLong())
        fetchAsync(AbTestCallback(this, runnable, key, default, request, timeout))
    }

    /**
     * Every failure ends in callback.onFailure with code -1 and the exception message. That covers
     * no network, a response code other than 1, and any exception from the request.
     */
    private fun loadConfig(callback: IAsyncCallback?) {
        try {
            // 调用前尝试刷新网络状态，保证接口调用时网络状态最新
            val context = AnalyticsGlobals.appContext
            var needRefresh = false
            // The throttle timestamp is shared, so only the caller that opens a new 1000 ms window
            // runs the connectivity check, and the check itself runs outside the lock. With a last
            // refresh at 5000 and now 5600, gap is 600 and the cached hasNetwork is reused.
            synchronized(NetworkUtils.connectivityThrottle) {
                val elapsed = SystemClock.elapsedRealtime()
                val gap = elapsed - NetworkUtils.connectivityThrottle.value
                // Refresh At most once per second.
                if (gap >= 1000) {
                    NetworkUtils.connectivityThrottle.value = elapsed
                    needRefresh = true
                }
            }
            if (needRefresh) {
                NetworkUtils.hasNetwork = NetworkUtils.isNetworkAvailable(context)
            }
            // A cached false also fails every request until the next refresh window.
            if (!NetworkUtils.hasNetwork) {
                throw Exception("网络不可用")
            }

            // 网络请求
            val api = buildRequest()
            val data = VideoInfoLoader.load(api)
            // Only code 1 counts as success. Any other code becomes an exception carrying the
            // server message.
            if (data.code == 1) {
                val result = data.data
                try {
                    // Storage is written before memory is updated. A serialization failure is only
                    // logged, and the in-memory update still proceeds.
                    KeyValueStore.instance.edit()
                        .put("abtest.data", result.toJsonObject().toString())
                } catch (e: JSONException) {
                    Logger.logThrowable(e)
                }

                // 更新配置
                val newAddedGroupPrefixes = result.updateMemory
                val newRoutes = RouteTable.fromResponse(result)
                // routeHolder is updated before AbTestManager and the callback are told. Both
                // receive the full new table, not the merged one.
                mergeConfig(newRoutes, newAddedGroupPrefixes)
                AbTestManager.updateGroups(newRoutes, newAddedGroupPrefixes)
                callback?.onSuccess(newRoutes)
            } else {
                val errMsg = data.message
                throw Exception(errMsg)
            }
        } catch (e: Exception) {
            Logger.logError(e.message)
            callback?.onFailure(-1, e.message)
        }
    }

    /**
     * With a readable stored record, the table is installed at once and a network refresh is
     * queued behind pendingTasks. Otherwise a fetch starts immediately.
     */
    override fun initWithOptions(newConfig: MobileAnalytics.Initializer) {
        // 一次性迁移旧的本地配置
        try {
            // Moves the legacy abtest_data value into KeyValueStore and deletes it from prefs, so
            // later starts skip this step. Errors here are logged only in debug mode.
            val prefs = PrefItem.sessionPref
            prefs.getString("abtest_data", null)?.let { value ->
                KeyValueStore.instance.edit().put("abtest.data", value)
                prefs.remove("abtest_data")
            }
        } catch (t: Throwable) {
            if (AnalyticsGlobals.isDebugMode()) {
                Logger.logThrowable(t)
            }
        }

        val results = KeyValueStore.instance.getString("abtest.data")
        val record = try {
            if (null == results) {
                null
            } else {
                AbTestResponse().apply {
                    valueOfJsonObject(JSONObject(results))
                }
            }
        } catch (e: JSONException) {
            Logger.logThrowable(e)
            null
        }

        if (null != record) {
            val route = RouteTable.fromResponse(record)
            // Null prefixes here, unlike the prefix list passed after a network load.
            AbTestManager.updateGroups(route, null)
            routeHolder.value = route
            pendingTasks.runWhenReady(Runnable { refresh() })
        } else {
            fetchAsync(null)
        }
    }

    override fun initContext(context: Context) {
        // An Activity context marks the queue ready and runs any queued refresh. Any other context
        // registers a lifecycle listener on the Application instead.
        if (context is Activity) {
            // Flush the pending tasks.
            pendingTasks.markReadyAndFlush()
        } else {
            val app = context.applicationContext as Application
            app.registerActivityLifecycleCallbacks(ActivityLifecycleListener(this, app))
        }
    }

    /**
     * Ids are matched exactly. Only groups whose id is in newAddedGroupPrefixes are taken from
     * newConfig; every other group keeps its current entry from routeHolder. With current [a, b],
     * new [a', b', c] and prefixes [a, c], the result is [a', c, b]. Null or empty prefixes leave
     * routeHolder unchanged.
     */
    fun mergeConfig(newConfig: RouteTable, newAddedGroupPrefixes: List<String>?) {
        if (null != newAddedGroupPrefixes && newAddedGroupPrefixes.isNotEmpty()) {
            val route = routeHolder.value
            val newRoutes = mutableListOf<GroupItem>()
            newConfig.routes.forEach {
                if (newAddedGroupPrefixes.contains(it.id)) {
                    newRoutes.add(it)
                }
            }
            route.routes.forEach { cfg ->
                if (!newAddedGroupPrefixes.contains(cfg.id)) {
                    newRoutes.add(cfg)
                }
            }
            routeHolder.value = RouteTable(newRoutes)
        }
    }
}
