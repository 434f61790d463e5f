/*
 * Tracks the resumed activity: each resume starts a fresh ActivityEventProperties and each pause
 * ends the most recent one. The other lifecycle callbacks do nothing.
 */
package cn.m4399.analy

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Activity 生命周期的监听器。
 */
class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    var current: ActivityEventProperties? = null

    /**
     * Registers on the Application reached from appContext. If appContext is neither an Activity
     * nor an Application, nothing is registered.
     */
    fun register() {
        when (val context = AnalyticsGlobals.appContext) {
            is Activity -> context.application.registerActivityLifecycleCallbacks(this)
            is Application -> context.registerActivityLifecycleCallbacks(this)
            else -> return
        }
    }

    override fun onActivityPaused(activity: Activity) {
        current?.end()
    }

    override fun onActivityResumed(activity: Activity) {
        // A new object is created on each resume and replaces current.
        ActivityEventProperties(activity).apply {
            start()
            current = this
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
