/*
 * Obtains the sid from the server and keeps it fresh. maybeRefreshSid is the gate: the updating
 * flag lets one caller through, and a non-empty sid refreshed within SID_REFRESH_INTERVAL ends the
 * call. Otherwise runRefresh is queued through MiitStatusWaiter. runRefresh submits refreshSid to
 * a lazily created two-thread pool. refreshSid checks the network at most once per second, calls
 * requestSid, and on failure schedules delayed retries that go through the work handler back into
 * runRefresh. requestSid copies identity data from storage into a SidRequest, posts it, and stores
 * the returned sid and the time it was obtained.
 */
package cn.m4399.analy

import android.os.SystemClock
import android.text.TextUtils
import java.util.Random
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class SidManager {
    @JvmField
    val helper = SidRequester()

    /**
     * compareAndSet in maybeRefreshSid lets only the caller that flips this from false to true go
     * on.
     */
    @JvmField
    val updating = AtomicBoolean(false)

    /**
     * Incremented once per failed requestSid and compared against FAILURE_COUNT_ALLOWED to stop
     * the delayed retries.
     */
    @JvmField
    val failCount = AtomicInteger(0)

    /**
     * The retry calls runRefresh, so the network work runs on the executor again rather than on
     * the handler thread.
     */
    fun scheduleRetry(delay: Long) {
        // Try again later on the work handler.
        AnalyHandler.workHandler.postDelayed({ runRefresh() }, delay)
    }

    fun refreshSid() {
        val context = AnalyticsGlobals.appContext
        // Check network, not too frequently.
        val lastCheck = NetworkUtils.connectivityThrottle
        // Check and update happen under a lock on the shared throttle. Example: last 3000, a call
        // at 4200 checks and stores 4200, and a call at 4700 (500 ms later) reuses the cached
        // hasNetwork.
        val shouldCheck = synchronized(lastCheck) {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            if (elapsedRealtime - lastCheck.value >= 1000L) {
                lastCheck.value = elapsedRealtime
                true
            } else {
                false
            }
        }
        if (shouldCheck) {
            NetworkUtils.hasNetwork = NetworkUtils.isNetworkAvailable(context)
        }
        if (NetworkUtils.hasNetwork) {
            // reportDebug sits in finally, so both successful and failed attempts are reported.
            val record = SidDebugStats()
            record.failureCountRestrict = FAILURE_COUNT_ALLOWED
            record.failureCount = failCount.get()
            record.startTime = SystemClock.elapsedRealtime()
            try {
                requestSid()
                record.message = "success"
            } catch (e: Exception) {
                if (AnalyticsGlobals.isDebugMode()) Logger.logThrowable(e)

                // Retry with network unavailable or failure.
                val countNow = failCount.incrementAndGet()
                record.failureCount = countNow
                record.message = e.message
                // Lazy retry
                if (TextUtils.isEmpty(
                        AnalyticsRuntime.storage.appInfo.sid
                    ) && countNow < FAILURE_COUNT_ALLOWED
                ) {
                    // 3~10
                    val delay =
                        (Random().nextInt(8) + 3).toLong()
                    scheduleRetry(TimeUnit.SECONDS.toMillis(delay))
                }
            } finally {
                record.reportDebug()
            }
        } else {
            // Check again shortly.
            scheduleRetry(TimeUnit.SECONDS.toMillis(1))
        }
    }

    @Throws(java.lang.Exception::class)
    fun requestSid() {
        val storage = AnalyticsRuntime.storage
        val deviceInfo = storage.deviceInfo
        val appInfo = storage.appInfo
        val userInfo = storage.userInfo

        // The current sid, possibly empty, is sent along with the other identity fields copied
        // from deviceInfo, userInfo and appInfo.
        val syncExchange = SidRequest()
        syncExchange.sid = appInfo.sid
        // D, Device identity
        syncExchange.distinctId = appInfo.distinctId
        // dp. Product identity
        syncExchange.mediaId = AnalyticsGlobals.mediaId
        // dm. product version
        syncExchange.appVersion = deviceInfo.appVersionName
        syncExchange.versionCode = deviceInfo.appVersionCode
        syncExchange.packageName = deviceInfo.packageName
        syncExchange.appLabel = deviceInfo.appLabel
        syncExchange.signCertSha256 = deviceInfo.signCertSha256
        // dm. hardware system
        syncExchange.model = userInfo.model
        syncExchange.brand = userInfo.brand
        syncExchange.manufacturer = userInfo.manufacturer
        syncExchange.system = userInfo.system
        syncExchange.sdk = userInfo.sdk
        // dm. screen resolution
        syncExchange.screenWidth = userInfo.screenWidth
        syncExchange.screenHeight = userInfo.screenHeight
        syncExchange.realScreenWidth = userInfo.realScreenWidth
        syncExchange.realScreenHeight = userInfo.realScreenHeight
        // dm. CPU, RAM, ROM
        syncExchange.cpu = userInfo.cpu
        syncExchange.ram = userInfo.ram
        syncExchange.rom = userInfo.rom
        // Network type
        syncExchange.networkType = userInfo.networkType
        // Root, xposed, emulator
        syncExchange.root = userInfo.root
        syncExchange.emulator = userInfo.emulator
        syncExchange.xposed = userInfo.xposed
        // dp. Product identification
        syncExchange.uid = appInfo.uid
        syncExchange.channel = appInfo.channel
        syncExchange.vid = appInfo.vid
        syncExchange.userAgent = userInfo.userAgent
        syncExchange.environment = userInfo.appEnv
        // di. Device ID
        syncExchange.imei = appInfo.imei
        syncExchange.imsi = appInfo.imsi
        syncExchange.androidId = appInfo.androidId
        syncExchange.mac = appInfo.mac
        syncExchange.oaid = appInfo.oaid
        syncExchange.vaid = appInfo.vaid
        syncExchange.aaid = appInfo.aaid

        // debugEnabled picks the secondary provider's sid URL; otherwise the primary one is used.
        val store = if (AnalyticsGlobals.debugEnabled) {
            Endpoints.secondaryProvider
        } else {
            Endpoints.primaryProvider
        }
        val raw = RequestSender(store.sidUrl)
            .postJson(syncExchange, SidApiResponse::class.java) as SidApiResponse
        // Any code other than 1 becomes an Exception carrying the server message, which refreshSid
        // catches and counts as a failure.
        if (raw.code != 1) {
            throw Exception(raw.message)
        }
        // Store to sp
        val sid = raw.data.sid
        appInfo.persistSid(sid)

        // The time of SID obtained last
        val updateTime = System.currentTimeMillis()
        val editor = KeyValueStore.instance.edit()
        // maybeRefreshSid reads this time to enforce SID_REFRESH_INTERVAL. It is written only
        // after persistSid returns.
        editor.put(KEY_SID_UPDATE_TIME, updateTime)
    }

    /**
     * Example: with a non-empty sid updated one day ago, 86,400,000 ms is below 259,200,000, so
     * the call returns. A missing time reads as 0 and forces a refresh, and an empty sid always
     * refreshes.
     */
    fun maybeRefreshSid() {
        // Avoid duplicate updates.
        if (updating.compareAndSet(false, true)) {
            if (!TextUtils.isEmpty(
                    AnalyticsRuntime.storage.appInfo.sid
                )
            ) {
                // Depend on the last update time
                val lastUpdateTime = KeyValueStore.instance.getLong(KEY_SID_UPDATE_TIME) ?: 0L
                if (System.currentTimeMillis() - lastUpdateTime < SID_REFRESH_INTERVAL) {
                    return
                }
            }
            // Fetch only when meet conditions.
            MiitStatusWaiter.runWhenReady(this::runRefresh)
        }
    }

    /**
     * Double-checked creation under the class lock ensures only one pool is created even when two
     * threads race here.
     */
    fun runRefresh() {
        if (ExecutorHolder.executor == null) {
            synchronized(ExecutorHolder::class.java) {
                if (ExecutorHolder.executor == null) {
                    ExecutorHolder.executor = Executors.newFixedThreadPool(2)
                }
            }
        }
        ExecutorHolder.executor!!.submit(Runnable { refreshSid() })
    }

    companion object {
        @JvmField
        val SID_REFRESH_INTERVAL = TimeUnit.DAYS.toMillis(3)

        /**
         * Number of failed attempts after which refreshSid stops scheduling delayed retries.
         */
        private const val FAILURE_COUNT_ALLOWED = 3
        private const val KEY_SID_UPDATE_TIME = "sid.update_time"
    }
}
