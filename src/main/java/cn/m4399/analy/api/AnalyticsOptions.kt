/*
 * Collects analytics settings in one mutable object that callers configure by chaining with*
 * setters, each of which assigns one field and returns this. Fields start at the defaults shown,
 * and no setter checks its argument, so zero, negative or empty values are stored as given. The
 * deprecated use* methods and withFlushBuffSize only forward to the matching with* setter, so
 * every assignment happens in one place. The one exception is addAutoTraceIgnoredActivity, which
 * appends to a list instead of replacing a value.
 */
package cn.m4399.analy.api

import android.app.Activity

/**
 * 统计配置
 */
class AnalyticsOptions {
    /**
     * Stays null until withAppInfo or useAppInfo is called, so readers must handle the unset case.
     */
    var appInfo: AnalyticsAppInfo? = null
    var debuggable: Boolean = false
    var abTest: Boolean = false
    var autoViewStat: Boolean = false
    var autoTrace: Boolean = false
    var heartbeat: Boolean = false
    var miit: Boolean = false

    var customEventUrl: String = ""
    /**
     * Defaults to 3, and withNetworkRetryCount stores any value it is given, including zero or a
     * negative number.
     */
    var networkRetryCount: Int = 3

    /**
     * Defaults to 2, and withFlushSize or the deprecated withFlushBuffSize replaces it without any
     * range check.
     */
    var flushSize: Int = 2
    /**
     * Defaults to 5 * 1000 = 5000.
     */
    var flushInterval: Int = 5 * 1000

    /**
     * Holds the hashCode of each Class added, not the Class itself, so a lookup must compare hash
     * codes. Adding the same activity twice stores a duplicate entry.
     */
    var ignoredActivities: ArrayList<Int> = arrayListOf()
    var customMiitMdid: Boolean = false
    /**
     * Stays null until withDialogContextClass is called, and the setter accepts only Activity
     * subclasses.
     */
    var dialogContextClass: Class<out Activity>? = null
    var verifyVid: Boolean = false
    var state: String = ""

    fun withAppInfo(appInfo: AnalyticsAppInfo): AnalyticsOptions {
        this.appInfo = appInfo
        return this
    }

    fun withDebuggable(debuggable: Boolean): AnalyticsOptions {
        this.debuggable = debuggable
        return this
    }

    fun withABTest(abTest: Boolean): AnalyticsOptions {
        this.abTest = abTest
        return this
    }

    fun withAutoViewStat(autoViewStat: Boolean): AnalyticsOptions {
        this.autoViewStat = autoViewStat
        return this
    }

    fun withAutoTrace(autoTrace: Boolean): AnalyticsOptions {
        this.autoTrace = autoTrace
        return this
    }

    fun withHeartbeat(heartbeat: Boolean): AnalyticsOptions {
        this.heartbeat = heartbeat
        return this
    }

    fun withMiit(miit: Boolean): AnalyticsOptions {
        this.miit = miit
        return this
    }

    fun withState(state: String): AnalyticsOptions {
        this.state = state
        return this
    }

    fun withVerifyVid(verifyVid: Boolean): AnalyticsOptions {
        this.verifyVid = verifyVid
        return this
    }

    fun withCustomMiitMdid(customMiitMdid: Boolean): AnalyticsOptions {
        this.customMiitMdid = customMiitMdid
        return this
    }

    fun withCustomEventUrl(customEventUrl: String): AnalyticsOptions {
        this.customEventUrl = customEventUrl
        return this
    }

    fun withFlushSize(flushSize: Int): AnalyticsOptions {
        this.flushSize = flushSize
        return this
    }

    fun withFlushInterval(flushInterval: Int): AnalyticsOptions {
        this.flushInterval = flushInterval
        return this
    }

    fun withNetworkRetryCount(networkRetryCount: Int): AnalyticsOptions {
        this.networkRetryCount = networkRetryCount
        return this
    }

    fun withDialogContextClass(dialogContextClass: Class<out Activity>): AnalyticsOptions {
        this.dialogContextClass = dialogContextClass
        return this
    }

    @Deprecated("deprecated")
    fun addAutoTraceIgnoredActivity(activityClass: Class<out Activity>): AnalyticsOptions {
        // Appends rather than replaces, so repeated calls build up the list across the whole
        // chain.
        ignoredActivities.add(activityClass.hashCode())
        return this
    }

    // ---- deprecated ----

    @Deprecated(
        "please use withMiit(miit) method",
        ReplaceWith("withMiit(miit)")
    )
    /**
     * Like the other use* methods below, this keeps its old name for callers and delegates to the
     * with* setter, so it changes the same field and returns the same instance.
     */
    fun useMiit(miit: Boolean): AnalyticsOptions {
        return withMiit(miit)
    }

    @Deprecated(
        "please use withDebuggable(debuggable) method",
        ReplaceWith("withDebuggable(debuggable)")
    )
    fun useDebuggable(debuggable: Boolean): AnalyticsOptions {
        return withDebuggable(debuggable)
    }

    @Deprecated(
        "please use withABTest(abTest) method",
        ReplaceWith("withABTest(abTest)")
    )
    fun useABTest(abTest: Boolean): AnalyticsOptions {
        return withABTest(abTest)
    }

    @Deprecated(
        "please use withAppInfo(appInfo) method",
        ReplaceWith("withAppInfo(appInfo)")
    )
    fun useAppInfo(appInfo: AnalyticsAppInfo): AnalyticsOptions {
        return withAppInfo(appInfo)
    }

    @Deprecated(
        "please use withState(state) method",
        ReplaceWith("withState(state)")
    )
    fun useState(state: String): AnalyticsOptions {
        return withState(state)
    }

    @Deprecated(
        "please use withAutoViewStat(autoViewStat) method",
        ReplaceWith("withAutoViewStat(autoViewStat)")
    )
    fun useAutoViewStat(autoViewStat: Boolean): AnalyticsOptions {
        return withAutoViewStat(autoViewStat)
    }

    @Deprecated(
        "please use withHeartbeat(heartbeat) method",
        ReplaceWith("withHeartbeat(heartbeat)")
    )
    fun useHeartbeat(heartbeat: Boolean): AnalyticsOptions {
        return withHeartbeat(heartbeat)
    }

    @Deprecated(
        "please use withCustomEventUrl(customEventUrl) method",
        ReplaceWith("withCustomEventUrl(customEventUrl)")
    )
    fun useCustomEventUrl(customEventUrl: String): AnalyticsOptions {
        return withCustomEventUrl(customEventUrl)
    }

    @Deprecated(
        "please use withCustomMiitMdid(customProvideMiitMdid) method",
        ReplaceWith("withCustomMiitMdid(customProvideMiitMdid)")
    )
    /**
     * The old name refers to a "provide" MIIT mdid flag, but the call sets customMiitMdid through
     * withCustomMiitMdid.
     */
    fun useCustomProvideMiitMdid(customProvideMiitMdid: Boolean): AnalyticsOptions {
        return withCustomMiitMdid(customProvideMiitMdid)
    }

    @Deprecated(
        "please use withFlushSize(flushBuffSize) method",
        ReplaceWith("withFlushSize(flushBuffSize)")
    )
    /**
     * This is the only deprecated alias with a with* name, and it forwards to withFlushSize.
     */
    fun withFlushBuffSize(flushBuffSize: Int): AnalyticsOptions {
        return withFlushSize(flushBuffSize)
    }

    @Deprecated(
        "please use withVerifyVid(verifyVid) method",
        ReplaceWith("withVerifyVid(verifyVid)")
    )
    fun useVerifyVid(verifyVid: Boolean): AnalyticsOptions {
        return withVerifyVid(verifyVid)
    }
}
