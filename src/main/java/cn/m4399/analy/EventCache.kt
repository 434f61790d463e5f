package cn.m4399.analy

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import cn.m4399.analy.api.MobileAnalytics
import java.net.URL

/**
 * Cache the history event data and upload to server.
 */
class EventCache(private val name: String) : ConfigurableInitializer {
    // Flush store to server once this many items are cached.
    private var limit = 2

    private val uploader = RequestRetrier()

    private lateinit var sp: SharedPreferences
    private lateinit var store: SqliteStore

    /** Upload the most of history items each time. */
    fun flush() {
        // Query the cached data number.
        val storeCount: Long = store.database.query(
            "store",
            arrayOf("COUNT(id) AS count"),
            null, null, null, null, null
        ).run {
            val sum = if (moveToNext()) {
                getLong(getColumnIndexOrThrow("count"))
            } else {
                -1
            }
            close()
            sum
        }
        // The count is -1 when the query returns no row, so an empty table and a failed count both
        // skip the upload.
        if (storeCount <= 0) return

        // Check the network state at most once per second.
        val context = AnalyticsGlobals.appContext
        val checkTimer = NetworkUtils.connectivityThrottle
        // Only one caller per 1000 ms refreshes networkAvailable. Others within that window reuse
        // the last cached result, because lastCheckTime is shared and read and written under the
        // same lock.
        val recheck = synchronized(checkTimer) {
            val now = SystemClock.elapsedRealtime()
            if (now - checkTimer.value >= 1000L) {
                checkTimer.value = now
                true
            } else {
                false
            }
        }
        if (recheck) {
            NetworkUtils.hasNetwork = NetworkUtils.isNetworkAvailable(context)
        }

        // No network connection.
        if (NetworkUtils.hasNetwork.not()) return

        // Flush too much, wait the finished task and flush later.
        if (RequestQueue.instance.inFlight.get() >= 8) return

        // Fetch stored items whose number is limited to limit.
        val events = store.queryItems(limit)

        // The ids are collected alongside the batch, so the delete below removes only the rows
        // read here, not rows inserted while uploading.
        val ids = ArrayList<Long>(events.size)
        val jsonArray = JsonArrayValue()
        for (item in events) {
            ids.add(item.id)
            val dataJson = JsonObject().apply { fromJson(item.data) }

            // Append upload time
            dataJson["\$flush_time"] = System.currentTimeMillis()

            // Append data.
            jsonArray.push(dataJson)

            // The pretty-printed JSON, indented by four spaces, is logged only in debug mode.
            if (AnalyticsGlobals.isDebugMode()) {
                Logger.log(3, "%s", dataJson.toJsonString("    "))
            }
        }

        // Construct the POST data.
        val data = jsonArray.toJsonString("")
        val params = HashMap<String, String>().apply {
            put("gzip", "1")
            put("encrypt_key", AnalyticsGlobals.aesKeyCipherText)
            put("data_list", PayloadCodec.encodeCompressed(data, true))
        }

        // Upload events.
        uploader.sendWithRetry(
            URL(AnalyticsGlobals.eventUrl),
            FormEncoder.encodeForm(params),
            0
        )

        // Delete uploaded items from database.
        val condition = with(StringBuilder()) {
            // This joins the ids with commas. For example, ids 3, 4 and 7 give "id in (3,4,7)".
            // Checking the builder for emptiness avoids a leading comma.
            for (id in ids) {
                if (isNotEmpty()) {
                    append(',')
                }
                append(id)
            }
            this
        }
        store.database.delete("store", "id in ($condition)", emptyArray())
    }

    /** Write event item and flush to server when cache count reaches the limit value. */
    fun addProduct(product: Tracker) {
        // Store items.
        val json = product.toJsonObject().toJsonString("")
        val item = StoreItem(json)
        store.insert(item)

        // Query the cached data number.
        val storeCount = store.database.query(
            "store",
            arrayOf("COUNT(id) AS count"),
            null, null, null, null, null
        ).run {
            val sum = if (moveToNext()) {
                getLong(getColumnIndexOrThrow("count"))
            } else {
                -1
            }
            close()
            sum
        }

        // With the default limit of 2, the second stored event triggers a flush. Reaching the
        // limit does not guarantee an upload, because flush still checks the network and the
        // in-flight count.
        if (storeCount >= limit) {
            flush()
        }
    }

    /** Move cache data from shared preferences into the database. */
    private fun restorePreferences() {
        // Only String values are moved into the database. Entries of any other type are lost when
        // the preferences are cleared.
        val all = sp.all
        if (all.isNotEmpty()) {
            // Restore all items.
            for (entries in all) {
                val value = entries.value
                if (value is String) {
                    store.insert(StoreItem(value))
                }
            }

            // Delete all items.
            sp.edit().clear().apply()
        }
    }

    override fun initWithOptions(initializer: MobileAnalytics.Initializer) {
        val config = AnalyticsGlobals.sdkConfig

        // Flush setting
        this.limit = config.limit
        val delayMillis = config.delayMillis
        val runnable = Runnable { flush() }
        // The first flush runs after delayMillis.
        AnalyHandler.workHandler.postDelayed(
            PeriodicTask(runnable, AnalyHandler.workHandler, delayMillis),
            delayMillis
        )
    }

    /**
     * This must run before flush or addProduct. sp and store are lateinit, and reading them
     * earlier throws UninitializedPropertyAccessException.
     */
    override fun initContext(context: Context) {
        // Shared preferences holding previously cached events.
        val eventSpName = NamespaceHelper.appendNamespace("${AnalyticsGlobals.tagPrefix}_$name")
        sp = context.getSharedPreferences(eventSpName, Context.MODE_PRIVATE)

        // Store events with the store name.
        val storeNickname = with(name) {
            // Each namespace gets its own database. For example, name "a" with namespace "b"
            // becomes "a:b", and an empty namespace keeps the plain name.
            val namespace = AnalyticsGlobals.namespace
            if (namespace.isNotEmpty()) {
                "$this:$namespace"
            } else {
                this
            }
        }

        store = context
            .applicationContext
            .let { SqliteStore(it, storeNickname) }

        // Migration
        try {
            // A migration failure is swallowed so initialisation still completes. It is logged
            // only in debug mode.
            restorePreferences()
        } catch (shouldNeverHappen: Throwable) {
            if (AnalyticsGlobals.isDebugMode()) {
                Logger.logThrowable(shouldNeverHappen)
            }
        }
    }
}
