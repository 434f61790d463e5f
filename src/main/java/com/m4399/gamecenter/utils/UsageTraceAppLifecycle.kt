/*
 * Writes one-line usage trace records through UsageTraceUtils for activity create, resume, pause
 * and destroy, and ignores start, stop and save-state. Each create record holds the class name,
 * the task id, the calling package, the intent action and the data string. When packageName starts
 * with the given prefix, it also adds the intent extras and the saved state, each cut to 1000
 * characters. Other packages only get a flag saying a saved state exists. It takes effect once
 * registered as activity lifecycle callbacks on the Application.
 */
package com.m4399.gamecenter.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

class UsageTraceAppLifecycle : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val activityName = activity.javaClass.name
        var savedState = ""
        var extraInfo = ""
        // Non-empty only when the activity was started for a result; otherwise this slot of the
        // record stays an empty string.
        val callingPackage = activity.callingPackage
        val callingPackageInfo = if (!callingPackage.isNullOrEmpty()) "calling=$callingPackage" else ""
        val taskIdInfo = "taskId=${activity.taskId}"
        // A missing or empty action becomes "" through orEmpty, so the log line keeps the same
        // space-separated slots. For example, a VIEW intent gives
        // "action=android.intent.action.VIEW".
        val actionInfo = activity.intent?.action?.takeIf {
            it.isNotEmpty()
        }?.let {
            "action=" + it
        }.orEmpty()
        val schemeUrl = activity.intent?.dataString?.takeIf {
            it.isNotEmpty()
        }?.let {
            "schemeUrl=$it"
        }.orEmpty()
        if (activity.packageName.startsWith("com.m4399")) {
            val extras = activity.intent?.extras
            if (extras != null) {
                extraInfo = try {
                    // Reads from a new Bundle built from extras rather than from the intent's own
                    // bundle object.
                    val bundle = Bundle(extras)
                    // 触发 Bundle 反序列化，使 toString 输出具体内容
                    bundle[""]
                    var bundleText = bundle.toString()
                    // Example: 1500 characters of text become the first 1000 plus "...", so 1003
                    // characters.
                    if (bundleText.length > 1000) {
                        bundleText = "${bundleText.substring(0, 1000)}..."
                    }
                    "extra:$bundleText"
                } catch (t: Throwable) {
                    // If unparcelling or printing fails, the stack trace is printed and the extras
                    // slot is left empty, but the onCreate record is still logged.
                    t.printStackTrace()
                    ""
                }
            }
            if (savedInstanceState != null) {
                savedState = try {
                    val bundle = Bundle(savedInstanceState)
                    // 触发 Bundle 反序列化，使 toString 输出具体内容
                    bundle[""]
                    var bundleText = bundle.toString()
                    if (bundleText.length > 1000) {
                        bundleText = "${bundleText.substring(0, 1000)}..."
                    }
                    "savedInstanceState:$bundleText"
                } catch (t: Throwable) {
                    t.printStackTrace()
                    ""
                }
            }
            UsageTraceUtils.log("onCreate:$activityName $taskIdInfo $savedState $extraInfo $callingPackageInfo $actionInfo $schemeUrl")
        } else {
            // Other packages only get a presence marker; their bundle contents are never read.
            savedState = if (savedInstanceState != null) " savedInstanceState:1" else ""
            UsageTraceUtils.log("onCreate:$activityName $taskIdInfo $savedState  $callingPackageInfo $actionInfo $schemeUrl")
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        UsageTraceUtils.log("onResume:${activity.javaClass.name}")
    }

    override fun onActivityPaused(activity: Activity) {
        UsageTraceUtils.log("onPause:${activity.javaClass.name}")
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        UsageTraceUtils.log("onDestory:${activity.javaClass.name}")
    }
}
