/*
 * Keeps the most recently started or resumed activity and publishes foreground and background
 * changes as LiveData, by counting activities that are resumed but not yet paused. An ActivityInfo
 * is emitted only when a resume raises the count from zero or a pause brings it back to zero, so
 * observers get one event per change, not one per activity.
 */
package com.m4399.gamecenter.fastplay.common.vapp

import android.app.Activity
import android.app.Application
import android.arch.lifecycle.MutableLiveData
import android.os.Bundle

import java.lang.ref.WeakReference

import timber.log.MyLog

open class VAppActivityLifecycle : Application.ActivityLifecycleCallbacks {

    /**
     * Snapshot sent on each change; the weak reference gives observers the activity without
     * keeping it alive.
     */
    class ActivityInfo(
        val isForeground: Boolean,
        val activityRef: WeakReference<Activity>?
    )

    var currentActivity: Activity? = null
    private var runningActivityCount = 0
    val isForeground = MutableLiveData<ActivityInfo>()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        MyLog.d(this) { "onActivityCreated $activity" }
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
        MyLog.d(this) { "onActivityStarted $activity" }
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        if (runningActivityCount == 0) {
            isForeground.value = ActivityInfo(true, WeakReference(activity))
            MyLog.d(this) { "isForeground true" }
        }
        runningActivityCount++
        MyLog.d(this) { "onActivityResumed $activity" }
    }

    override fun onActivityPaused(activity: Activity) {
        // Moving between activities pauses the old one before resuming the new one, so the count
        // goes 1, 0, 1 and emits false and then true.
        runningActivityCount--
        if (runningActivityCount == 0) {
            isForeground.value = ActivityInfo(false, WeakReference(activity))
            MyLog.d(this) { "isForeground false" }
        }
        MyLog.d(this) { "onActivityPaused $activity" }
    }

    override fun onActivityStopped(activity: Activity) {
        MyLog.d(this) { "onActivityStopped $activity" }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
