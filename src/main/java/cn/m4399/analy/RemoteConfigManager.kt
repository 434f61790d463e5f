/*
 * Resolves the SDK configuration and publishes it as AnalyticsGlobals.sdkConfig. applyOptions
 * builds defaults from AnalyticsOptions and overlays values cached in KeyValueStore. If the last
 * fetch is at least 24 hours old, it requests fresh values from the server; otherwise it flushes
 * the pending-task queue at once. A fetch waits for the session state to be ready, uploads a
 * ConfigRequest with device and app details, parses the reply against the defaults, and then
 * persists and republishes the result. applyOptions must run before any fetch, because parseConfig
 * reads the lateinit defaultConfig.
 */
package cn.m4399.analy

import cn.m4399.analy.api.AnalyticsOptions
import java.net.URL
import org.json.JSONArray

class RemoteConfigManager {
    /**
     * Released by markReadyAndFlush once the configuration is settled: directly when no fetch is
     * due, or after a fetch ends whether it succeeded or failed.
     */
    private val scheduler = PendingTaskQueue()
    private val configRequester = AnalyticsUploader
    /**
     * Set only in applyOptions; parseConfig falls back to it for every field the server omits.
     */
    private lateinit var defaultConfig: AnalyticsConfig

    fun fetchConfig(callback: CompletionCallback<AnalyticsConfig>) {
        AnalyticsRuntime.sessionState.runWhenReady(Runnable {
            requestConfig(this@RemoteConfigManager, callback)
        })
    }

    fun applyOptions(opt: AnalyticsOptions) {
        // The session interval is fixed at 30000 instead of coming from the options, cancelled
        // events start as an empty set, and querying installed apps starts disabled.
        defaultConfig = AnalyticsConfig(
            opt.networkRetryCount, opt.flushSize, opt.flushInterval,
            30000, opt.debuggable,
            opt.verifyVid, opt.autoTrace, opt.heartbeat, hashSetOf(), false
        )

        // A cached value from an earlier fetch takes precedence over the option; only an absent
        // key (null) falls back to the default.
        val retryValue = KeyValueStore.instance.getInt("config.network_retry_count")
            ?: defaultConfig.networkRetryCount
        val batchValue = KeyValueStore.instance.getInt("config.send_batch_num")
            ?: defaultConfig.sendBatchNum
        val intervalValue = KeyValueStore.instance.getInt("config.send_interval")
            ?: defaultConfig.sendInterval
        val sessionIntervalValue = KeyValueStore.instance.getInt("config.session_interval")
            ?: defaultConfig.sessionInterval
        val debugEnabled = KeyValueStore.instance.getBoolean("config.debuggable")
            ?: defaultConfig.debuggable
        val verifyVidEnabled = KeyValueStore.instance.getBoolean("config.verify_vid")
            ?: defaultConfig.verifyVid
        val autoTraceEnabled = KeyValueStore.instance.getBoolean("config.auto_trace")
            ?: defaultConfig.autoTrace
        val heartbeatEnabled = KeyValueStore.instance.getBoolean("config.use_heartbeat")
            ?: defaultConfig.useHeartbeat
        val cancelledEvents = KeyValueStore.instance.getString("config.cancelled_event").let {
            if (it != null) {
                try {
                    val list = hashSetOf<String>()
                    val array = JSONArray(it)
                    for (i in 0 until array.length()) {
                        list.add(array.getString(i))
                    }
                    list as Set<String>
                } catch (e: Exception) {
                    if (AnalyticsGlobals.isDebugMode()) {
                        Logger.logThrowable(e)
                    }
                    null
                }
            } else {
                null
            }
        } ?: defaultConfig.cancelledEvents
        val queryInstalledEnabled =
            KeyValueStore.instance.getBoolean("config.query_installed_apps")
                ?: defaultConfig.queryInstalledApps

        // Set current cached SDK configs.
        AnalyticsGlobals.sdkConfig = ConfigSnapshot(
            retryValue, batchValue, intervalValue, sessionIntervalValue,
            debugEnabled, verifyVidEnabled, autoTraceEnabled, heartbeatEnabled,
            queryInstalledEnabled
        )

        // Apply new SDK log level.
        Logger.logLevel = if (AnalyticsGlobals.isDebugMode()) 2 else 5

        // Async request the configs to be updated after 24 hours.
        val lastTime = KeyValueStore.instance.getLong("config.last_fetch_config_time")
            ?: 0L
        // 86400000 ms is 24 hours. lastTime defaults to 0 when no fetch was ever stored, so the
        // first run always fetches. For example, a fetch 20 hours ago gives 72000000, which is
        // less than 86400000, so the queue is flushed without a request.
        if (System.currentTimeMillis() - lastTime >= 86400000L) {
            fetchConfig(CompletionCallback { error, config -> onConfigFetched(error, config) })
        } else {
            scheduler.markReadyAndFlush()
        }
    }

    /**
     * On error, the message is only logged: the snapshot built by applyOptions stays in force, and
     * the fetch time is not saved, so the next applyOptions tries again. On success, it saves the
     * time and every field, rebuilds the snapshot and resets the log level. In both cases it ends
     * by flushing the scheduler.
     */
    private fun onConfigFetched(error: Exception?, config: AnalyticsConfig?) {
        if (error != null) {
            Logger.logError(error)
        } else if (config != null) {
            // Latest request time.
            KeyValueStore.instance.edit()
                .put("config.last_fetch_config_time", System.currentTimeMillis())

            // Sdk configs
            KeyValueStore.instance.edit()
                .put(config.networkRetryCount, "config.network_retry_count")
                .put(config.sendBatchNum, "config.send_batch_num")
                .put(config.sendInterval, "config.send_interval")
                .put(config.sessionInterval, "config.session_interval")
                .put("config.debuggable", config.debuggable)
                .put("config.verify_vid", config.verifyVid)
                .put("config.auto_trace", config.autoTrace)
                .put("config.use_heartbeat", config.useHeartbeat)
                .put("config.cancelled_event", JSONArray(config.cancelledEvents).toString())
                .put("config.query_installed_apps", config.queryInstalledApps)

            // Set current cached SDK configs.
            AnalyticsGlobals.sdkConfig = ConfigSnapshot(
                config.networkRetryCount, config.sendBatchNum, config.sendInterval,
                config.sessionInterval, config.debuggable, config.verifyVid,
                config.autoTrace, config.useHeartbeat, config.queryInstalledApps
            )

            // Apply new SDK log level.
            Logger.logLevel = if (AnalyticsGlobals.isDebugMode()) 2 else 5
        }

        // Flush pending tasks..
        scheduler.markReadyAndFlush()
    }

    companion object {
        /**
         * Copies the media id and the namespace flag (true when the namespace is empty) into the
         * request, along with model, system, SDK and app version details from storage.
         */
        private fun requestConfig(configManager: RemoteConfigManager, callback: CompletionCallback<AnalyticsConfig>) {
            val config = ConfigRequest()
            config.mediaId = AnalyticsGlobals.mediaId

            // Request under the specified namespace, or primary will be used.
            config.primaryNamespace = AnalyticsGlobals.namespace.isEmpty()

            // Device and app information.
            val storage = AnalyticsRuntime.storage
            val userInfo = storage.userInfo
            val deviceInfo = storage.deviceInfo
            config.model = userInfo.model
            config.brand = userInfo.brand
            config.manufacturer = userInfo.manufacturer
            config.system = userInfo.system
            config.sdk = userInfo.sdk
            config.appVersionName = deviceInfo.appVersionName
            config.appVersionCode = deviceInfo.appVersionCode
            config.packageName = deviceInfo.packageName

            val configCallback = CompletionCallback<ApiResponse>{ error, response ->
                onConfigResponse(configManager, callback, error, response)
            }

            // AnalyticsGlobals.debugEnabled picks which provider's media-config URL is used.
            val requester = configManager.configRequester
            // The debug flag selects which provider's getMediaConfigUrl() is used as the request URL.
            val root = (if (AnalyticsGlobals.debugEnabled) Endpoints.secondaryProvider
                        else Endpoints.primaryProvider).getMediaConfigUrl()
            requester.upload(URL(root), config, configCallback)
        }

        private fun onConfigResponse(configManager: RemoteConfigManager,
                                     callback: CompletionCallback<AnalyticsConfig>,
                                     error: Exception?,
                                     response: ApiResponse?
        ) {
            // The upstream error is rethrown, so transport failures, a missing response (!!) and
            // parse failures all reach the one catch. The return there means the caller's callback
            // runs exactly once, with either an error or a config.
            val result = try {
                if (error != null) throw error
                configManager.parseConfig(response!!)
            } catch (e: Exception) {
                return callback.onCompleted(e, null)
            }

            callback.onCompleted(null, result)
        }
    }

    @Throws(Exception::class)
    private fun parseConfig(c: ApiResponse): AnalyticsConfig {
        // A null code or any value other than 1 is reported as Exception("code:<value>").
        if (c.code?.toInt() != 1) {
            throw Exception("code:${c.code}")
        }

        // A missing data object throws here, and onConfigResponse turns that into an error for the
        // callback.
        val data = c.data!!
        // The retry count always comes from the local defaults; the response is never consulted
        // for it.
        val networkRetryCount = defaultConfig.networkRetryCount
        val sendBatchNum = data.sendBatchNum ?: defaultConfig.sendBatchNum
        val sendInterval = data.sendInterval ?: defaultConfig.sendInterval
        val sessionInterval = data.sessionInterval ?: defaultConfig.sessionInterval
        val debugEnabled = data.debuggable ?: defaultConfig.debuggable
        val verifyVidEnabled = data.verifyVid ?: defaultConfig.verifyVid
        val autoTraceEnabled = data.autoTrace ?: defaultConfig.autoTrace
        val heartbeatEnabled = data.useHeartbeat ?: defaultConfig.useHeartbeat
        // Each item is cast to String, so a non-string item throws and fails the whole parse.
        // Duplicate names collapse into one entry of the set.
        val cancelledEvents = data.cancelledEvents?.run {
            val list = hashSetOf<String>()
            for (i in items) {
                list.add(i as String)
            }
            list as Set<String>
        } ?: defaultConfig.cancelledEvents
        val queryInstalledApps = data.queryInstalledApps ?: defaultConfig.queryInstalledApps

        return AnalyticsConfig(
            networkRetryCount, sendBatchNum, sendInterval, sessionInterval,
            debugEnabled, verifyVidEnabled, autoTraceEnabled, heartbeatEnabled,
            cancelledEvents,
            queryInstalledApps
        )
    }
}
