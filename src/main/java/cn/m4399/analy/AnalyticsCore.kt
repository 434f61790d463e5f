/*
 * Central singleton that routes public setters onto AnalyHandler.workHandler and then writes each
 * value into runtime storage or into the dispatcher's property maps. Identity values such as uid,
 * vid, smid, umid, app environment and user agent go into storage.appInfo or storage.userInfo.
 * Named properties go into dispatcher.providers.entries, dispatcher.params.map or
 * dispatcher.cache. initContext settles the first install time into AnalyticsRuntime.lastTimestamp
 * and then prepares storage and both channels with the context. initWithOptions prepares the same
 * three with the options and only then turns AnalyticsRuntime on.
 */
package cn.m4399.analy

import android.content.Context
import cn.m4399.analy.api.MobileAnalytics
import java.util.Calendar
import java.util.Date

object AnalyticsCore : AnalyticsInitializer {
    /**
     * Key under which the first install time, in epoch milliseconds, is kept in KeyValueStore.
     */
    private const val KEY_FIRST_INSTALL_TIME = "core.first_install_time"
    /**
     * Legacy name checked in PrefItem.defaultPref; its value is read under the DesCipher-encrypted
     * form of this name.
     */
    private const val OLD_SP_KEY_FIRST_INSTALL_TIME = "\$first_install_time"

    /**
     * Set the environment value.
     * @param appEnv environment value.
     */
    fun setAppEnv(appEnv: String) {
        // Every public setter follows this pattern: the write is handed to workHandler.runOrPost,
        // and the private apply method makes the actual storage change.
        AnalyHandler.workHandler.runOrPost { applyAppEnv(appEnv) }
    }

    /**
     * Set user id.
     * @param uid user id.
     */
    fun setUid(uid: String) {
        AnalyHandler.workHandler.runOrPost { applyUid(uid) }
    }

    /**
     * Set vid.
     * @param vid vid.
     */
    fun setVid(vid: String) {
        AnalyHandler.workHandler.runOrPost { applyVid(vid) }
    }

    /**
     * Set smid.
     * @param smid smid.
     */
    fun setSmid(smid: String) {
        AnalyHandler.workHandler.runOrPost { applySmid(smid) }
    }

    /**
     * Set umid.
     * @param umid umid.
     */
    fun setUmid(umid: String) {
        AnalyHandler.workHandler.runOrPost { applyUmid(umid) }
    }

    /**
     * Set user-agent
     * @param userAgent User-Agent
     */
    fun setUserAgent(userAgent: String) {
        AnalyHandler.workHandler.runOrPost { applyUserAgent(userAgent) }
    }

    /**
     * The apply counterpart of this setter is public, so code that calls applyZxAppAid directly
     * skips the handler.
     */
    fun setZxAppAid(zxappaid: String) {
        AnalyHandler.workHandler.runOrPost { applyZxAppAid(zxappaid) }
    }

    fun setZxid(zxid: String) {
        AnalyHandler.workHandler.runOrPost { applyZxid(zxid) }
    }

    fun postSetBoolean(name: String, value: Boolean) {
        AnalyHandler.workHandler.runOrPost { setBoolean(name, value) }
    }

    /**
     * Unlike postSetBoolean, the value goes into dispatcher.params.map as a PropertyBinding that
     * keeps the getter next to the name and value.
     */
    fun postSetLateBoolean(
        name: String,
        value: Boolean,
        propertyGetter: ValueGetter
    ) {
        AnalyHandler.workHandler.runOrPost {
            setLateProperty(
                name,
                value,
                propertyGetter
            )
        }
    }

    fun postSetString(name: String, value: String?) {
        // Argument order flips here: setString takes the value first and the name second.
        AnalyHandler.workHandler.runOrPost { setString(value, name) }
    }

    fun postSetLong(name: String, value: Long) {
        AnalyHandler.workHandler.runOrPost { setLong(name, value) }
    }

    fun postSetFloat(name: String, value: Float) {
        AnalyHandler.workHandler.runOrPost { setFloat(name, value) }
    }

    fun postSetDouble(name: String, value: Double) {
        AnalyHandler.workHandler.runOrPost { setDouble(name, value) }
    }

    /**
     * Takes the value before the name, unlike the other postSet methods, so callers must pass
     * arguments in this order.
     */
    fun postSetInt(value: Int, name: String) {
        AnalyHandler.workHandler.runOrPost { setInt(name, value) }
    }

    fun setBoolean(name: String, value: Boolean) {
        AnalyticsRuntime.dispatcher.providers.entries.put(name, value)
    }

    fun setLong(name: String, value: Long) {
        AnalyticsRuntime.dispatcher.providers.entries.put(name, value)
    }

    /**
     * Floats are widened to Double before storing, so entries hold Double for both setFloat and
     * setDouble. Widening keeps the binary value, so 0.1f is stored as 0.10000000149011612.
     */
    fun setFloat(name: String, value: Float) {
        AnalyticsRuntime.dispatcher.providers.entries
            .put(
                name,
                value.toDouble()
            )
    }

    fun setDouble(name: String, value: Double) {
        AnalyticsRuntime.dispatcher.providers.entries.put(name, value)
    }

    /**
     * Ints are stored as Long, so setInt with 42 and setLong with 42L leave the same entry type.
     */
    fun setInt(name: String, value: Int) {
        AnalyticsRuntime.dispatcher.providers.entries
            .put(name, value.toLong())
    }

    /**
     * Non-null values for the three device-id names go to dispatcher.cache, and any other name
     * goes to providers.entries. A null value clears the name from entries, params.map and cache
     * alike. For example, setString(null, "$oaid") drops a cached oaid and also any late binding
     * stored under that name.
     */
    fun setString(value: String?, name: String) {
        val dispatcher = AnalyticsRuntime.dispatcher
        if (value != null) {
            when (name) {
                "\$oaid",
                "\$aaid",
                "\$vaid"
                -> dispatcher.cache.put(name, value)
                else -> dispatcher.providers.entries.put(name, value)
            }
        } else {
            // A null value removes the property everywhere.
            if (dispatcher.providers.entries.containsKey(name)) {
                dispatcher.providers.entries.remove(name)
            }
            if (dispatcher.params.map.containsKey(name)) {
                dispatcher.params.map.remove(name)
            }
            if (dispatcher.cache.containsKey(name)) {
                dispatcher.cache.remove(name)
            }
        }
    }

    /**
     * Replaces any earlier binding with the same name, since params.map is keyed by
     * lateProperty.name.
     */
    fun setLateProperty(name: String, value: Boolean, getter: ValueGetter) {
        val lateProperty = PropertyBinding(name, value, getter)
        AnalyticsRuntime.dispatcher.params.map.put(lateProperty.name, lateProperty)
    }

    /**
     * Storage is loaded from the options before either channel. enabled becomes true only after
     * all three return, so an exception from any of them skips both the enabling and the flush.
     */
    override fun initWithOptions(initializer: MobileAnalytics.Initializer) {
        // Load basic data
        AnalyticsRuntime.storage.initWithOptions(initializer)

        AnalyticsRuntime.eventChannel.initWithOptions(initializer)
        AnalyticsRuntime.profileChannel.initWithOptions(initializer)

        // Enable
        AnalyticsRuntime.enabled = true

        AnalyticsRuntime.sessionState.markReadyAndFlush()
    }

    /**
     * Compares the current time with AnalyticsRuntime.lastTimestamp, which initContext fills with
     * the first install time. Both dates go through default-zone Calendars, and era, year and day
     * of year must all match. For example, 23:59 and 00:01 of the next day give false although
     * they are two minutes apart.
     */
    fun isSameDay(): Boolean {
        val nowDate = Date()
        val upgradedDate = Date(AnalyticsRuntime.lastTimestamp)
        val calNow = Calendar.getInstance()
        calNow.time = nowDate
        val calThen = Calendar.getInstance()
        calThen.time = upgradedDate

        return calThen[Calendar.ERA] == calNow[Calendar.ERA] &&
                calThen[Calendar.YEAR] == calNow[Calendar.YEAR] &&
                calThen[Calendar.DAY_OF_YEAR] == calNow[Calendar.DAY_OF_YEAR]
    }

    private fun applyAppEnv(appEnv: String) {
        AnalyticsRuntime.storage.userInfo
            .appEnv = appEnv
    }

    private fun applyUid(uid: String) {
        // Store the data on disk when set uid.
        AnalyticsRuntime.storage.appInfo
            .persistUid(uid)
    }

    private fun applyVid(vid: String) {
        AnalyticsRuntime.storage.appInfo
            .persistVid(vid)
    }

    /**
     * uid and vid go through persist calls, but smid and umid, like the zx values below, are plain
     * property assignments on appInfo.
     */
    private fun applySmid(smid: String) {
        AnalyticsRuntime.storage.appInfo
            .smid = smid
    }

    private fun applyUmid(umid: String) {
        AnalyticsRuntime.storage.appInfo
            .umid = umid
    }

    private fun applyUserAgent(userAgent: String) {
        AnalyticsRuntime.storage.userInfo
            .userAgent = userAgent
    }

    fun applyZxAppAid(zxappaid: String) {
        AnalyticsRuntime.storage.appInfo
            .zxappaid = zxappaid
    }

    fun applyZxid(zxid: String) {
        AnalyticsRuntime.storage.appInfo
            .zxid = zxid
    }

    /**
     * Failures in migrating the legacy value are swallowed and logged only in debug mode, so
     * initialization continues to the steps below.
     */
    override fun initContext(context: Context) {
        // Restore first install time.
        try {
            restoreFirstInstallTime()
        } catch (e: Throwable) {
            if (AnalyticsGlobals.isDebugMode()) Logger.logThrowable(e)
        }

        // If the migration copied a value, it is read here. When the legacy name existed but no
        // encrypted entry did, 0 was stored, and lastTimestamp becomes 0.
        var installTime = KeyValueStore.instance.getLong(KEY_FIRST_INSTALL_TIME)
        // A null result means no record at all, so the current time becomes the first install time
        // and is written back for later launches.
        if (installTime == null) {
            // Set now as the first install time
            installTime = System.currentTimeMillis()
            val editor = KeyValueStore.instance.edit()
            editor.put(KEY_FIRST_INSTALL_TIME, installTime)
        }
        AnalyticsRuntime.lastTimestamp = installTime

        // Storage receives the context before the event and profile channels.
        AnalyticsRuntime.storage.initContext(context)

        AnalyticsRuntime.eventChannel.initContext(context)
        AnalyticsRuntime.profileChannel.initContext(context)
    }

    /**
     * Copies the legacy first install time into KeyValueStore. Presence is checked by the plain
     * name, the value is read under the encrypted name with 0 as fallback, and the legacy entry is
     * then passed to old.remove.
     */
    fun restoreFirstInstallTime() {
        val old = PrefItem.defaultPref
        if (old.contains(OLD_SP_KEY_FIRST_INSTALL_TIME)) {
            val key = DesCipher.encrypt(OLD_SP_KEY_FIRST_INSTALL_TIME)
            val time = if (old.preferences.contains(key)) {
                old.preferences.getLong(key, 0L)
            } else {
                0L
            }
            val editor = KeyValueStore.instance.edit()
            editor.put(KEY_FIRST_INSTALL_TIME, time)
            old.remove(OLD_SP_KEY_FIRST_INSTALL_TIME)
        }
    }
}
