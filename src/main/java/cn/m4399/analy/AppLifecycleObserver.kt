/*
 * Receives activity lifecycle callbacks and passes starts and stops to an ActivityTracker, whose
 * reporter sends app start and end events. initContext moves a legacy first-install flag into the
 * key-value store, registers for callbacks, reads and clears the stored first-run flag, and counts
 * a passed Activity as already started. initWithOptions sets the session interval and releases the
 * task queue, so reports scheduled earlier wait until then. AppStartEndReporter reads and updates
 * currentActivity, firstTime and resumedFromBackground.
 */
package cn.m4399.analy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import cn.m4399.analy.api.MobileAnalytics
import java.lang.ref.WeakReference

class AppLifecycleObserver :
    AnalyticsInitializer, Application.ActivityLifecycleCallbacks {
    val taskQueue: PendingTaskQueue = PendingTaskQueue()
    /**
     * The activity is held weakly, so reads can return null; the reporter then uses "" for screen
     * name and title.
     */
    var currentActivity: WeakReference<Activity?> = WeakReference(null)
    var firstTime = false
    var resumedFromBackground = false
    val activityTracker = ActivityTracker(AppStartEndReporter(this))

    override fun initWithOptions(initializer: MobileAnalytics.Initializer) {
        activityTracker.timeoutMillis = AnalyticsGlobals.sdkConfig.sessionInterval
        taskQueue.markReadyAndFlush()
    }

    fun reportFirstInstall() {
        val preferences = PrefItem.legacyPref
        // The migration runs only while the legacy key exists, and removing that key keeps it from
        // running twice.
        if (preferences.contains(INSTALLATION_TIME_LEGACY)) {
            val installationTime = preferences.getBoolean(INSTALLATION_TIME_LEGACY)
            KeyValueStore.instance.edit().put("app_life.first_time", installationTime)

            // Remove the legacy preference
            preferences.remove(INSTALLATION_TIME_LEGACY)
        }
    }

    override fun initContext(context: Context) {
        try {
            reportFirstInstall()
        } catch (e: Throwable) {
            if (AnalyticsGlobals.isDebugMode()) {
                Logger.logThrowable(e)
            }
        }
        val globalContext = AnalyticsGlobals.appContext
        // Callbacks are only registered when the global context is an Activity or an Application;
        // any other context registers nothing.
        when (globalContext) {
            is Activity -> {
                globalContext.application
                    .registerActivityLifecycleCallbacks(this)
            }
            is Application -> {
                globalContext.registerActivityLifecycleCallbacks(this)
            }
        }
        // A missing key means a first run. The stored flag is set to false at once, but the
        // in-memory value stays true until the first start event clears it.
        firstTime = KeyValueStore.instance.getBoolean("app_life.first_time") ?: true
        if (firstTime) {
            KeyValueStore.instance.edit().put("app_life.first_time", false)
        }
        activityTracker.initContext(context)
        // Callbacks registered now do not repeat a start that already happened, so a passed
        // Activity is counted here.
        if (context is Activity) {
            currentActivity = WeakReference(context)
            activityTracker.onActivityStarted(context)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        currentActivity = WeakReference(activity)
        activityTracker.onActivityStarted(activity)
    }

    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    /**
     * Stops leave currentActivity unchanged, so an end event names the last started activity.
     */
    override fun onActivityStopped(activity: Activity) {
        activityTracker.onActivityStopped(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private const val INSTALLATION_TIME_LEGACY = "\$first_install"
    }
}
