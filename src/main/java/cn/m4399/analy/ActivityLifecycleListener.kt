package cn.m4399.analy

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Waits for the first Activity callback, then lets the A/B test controller run its queued tasks
 * (the refresh of a cached config) and unregisters itself.
 */
class ActivityLifecycleListener(
    private val controller: AbTestController,
    private val app: Application
) : Application.ActivityLifecycleCallbacks {
    private fun onFirstCallback() {
        controller.pendingTasks.markReadyAndFlush()
        app.unregisterActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = onFirstCallback()
    override fun onActivityStarted(activity: Activity) = onFirstCallback()
    override fun onActivityResumed(activity: Activity) = onFirstCallback()
    override fun onActivityPaused(activity: Activity) = onFirstCallback()
    override fun onActivityStopped(activity: Activity) = onFirstCallback()
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = onFirstCallback()
    override fun onActivityDestroyed(activity: Activity) = onFirstCallback()
}
