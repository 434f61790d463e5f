/*
 * Lifecycle callbacks that record whether an activity is resumed. One second after each resume, a
 * coroutine on MainScope shows UninstallShellDialog if the version code is nonzero and below 2131.
 * The dismiss listener on that dialog kills the app by package name, and any activity pause
 * dismisses the tracked dialog. miniGameForeground and the weak dialog reference are shared state
 * across all activities.
 */
package com.m4399.gamecenter.shell.app

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.framework.utils.NumberUtils
import com.m4399.framework.BaseApplication
import com.m4399.gamecenter.fastplay.common.FastPlayEnvironment
import com.m4399.gamecenter.shell.activity.dialogs.UninstallShellDialog
import com.m4399.gamecenter.shell.utils.EnvironmentHelper
import com.pm.api.AppManagerHelper

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import timber.log.MyLog

object ShellActivityLifecycle : Application.ActivityLifecycleCallbacks, CoroutineScope by MainScope() {
    /**
     * Set true in onActivityResumed and false in onActivityPaused, for whichever activity fires.
     */
    var miniGameForeground = false
    /**
     * A weak reference, so this singleton does not keep the dialog or its activity alive. Only the
     * most recently shown dialog is tracked.
     */
    private var uninstallShellDialog: WeakReference<UninstallShellDialog>? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        EnvironmentHelper.initBoxEnvironment("shell onActivityCreated")
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        miniGameForeground = true
        try {
            MyLog.d("fast_game_anti", "shell onActivityResumed activityName = ${activity.javaClass.name}")
            // The try/catch only covers starting the coroutine. The delay, the version check and
            // show() run later on the main thread, outside it.
            launch(Dispatchers.Main) {
                delay(1000)
                if (isNeedShowUnInstallDialog()) {
                    // The activity supplies the dialog window, and the application context is
                    // passed as hostContext, so the layout and text come from the application's
                    // resources.
                    val shellDialog = UninstallShellDialog(activity, BaseApplication.getApplication())
                    // Both the close icon and the dismiss in onActivityPaused lead to this
                    // listener, which kills the app resolved by getPackageName.
                    shellDialog.addOnDismissListener {
                        AppManagerHelper.INSTANCE.killAppByPkg(getPackageName())
                    }
                    uninstallShellDialog = WeakReference(shellDialog)
                    shellDialog.show()
                }
            }
        } catch (t: Throwable) {
            MyLog.d("fast_game_anti", "shell onActivityResumed error = ${t.message}")
            t.printStackTrace()
        }
    }

    override fun onActivityPaused(activity: Activity) {
        miniGameForeground = false
        MyLog.d("fast_game_anti", "shell onActivityPaused activityName = ${activity.javaClass.name}")
        // Dismissing here also fires the kill listener registered when the dialog was shown.
        uninstallShellDialog?.get()?.let { dialog ->
            dialog.dismiss()
        }
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    /**
     * A null startParam is treated as an empty bundle. A null or empty "fast.game.package.name"
     * falls back to AppManagerHelper.INSTANCE.packageName.
     */
    private fun getPackageName(): String {
        val bundle = AppManagerHelper.INSTANCE.startParam ?: Bundle()
        val pkgName = bundle.getString("fast.game.package.name")
        return if (pkgName.isNullOrEmpty()) {
            AppManagerHelper.INSTANCE.packageName
        } else {
            pkgName
        }
    }

    fun isNeedShowUnInstallDialog(): Boolean {
        val currentVCode = NumberUtils.toLong(FastPlayEnvironment.versionCode)
        MyLog.d("fast_game_anti", "shell isNeedShowUnInstallDialog versionCode = $currentVCode")
        // For example, versionCode "2130" gives true and "2131" gives false. A parsed value of 0
        // never shows the dialog.
        return (currentVCode != 0L && currentVCode < 2131)
    }
}
