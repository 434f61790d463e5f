/*
 * Groups process-level helpers: restarting the app by sending a reboot intent and then ending the
 * process, dumping the current logcat into a size-capped string, checking whether a package is
 * installed, and reading the "don't keep activities" developer setting. The helpers share no
 * state. Only restartProcess needs a set order: it starts the activity first and exits later.
 */
package com.m4399.gamecenter.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import com.framework.utils.CA
import com.m4399.framework.BaseApplication
import timber.log.Timber
import java.io.BufferedReader
import java.io.InputStreamReader

object AppUtils {

    @JvmStatic
    fun restartProcess(context: Context?) {
        val intent = Intent("com.m4399.gamecenter.action.reboot")
        // The receiver of the reboot action gets SERVICE_ACTION_KEY set to BOOT_GAMEBOX (1).
        intent.putExtra(SERVICE_ACTION_KEY, BOOT_GAMEBOX)
        // NEW_TASK is required when the fallback application context starts the activity;
        // CLEAR_TASK with it clears the existing task first.
        intent.flags =
            Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Uses the Context returned by CA.getActivity(), falling back to the application when that
        // is null.
        val activity: Context = CA.getActivity() as Context? ?: BaseApplication.getApplication()
        activity.startActivity(intent)
        // Exit is posted 500 ms later on the main looper, so the caller returns and the start
        // request goes out before System.exit ends the process.
        Handler(Looper.getMainLooper()).postDelayed({
            System.exit(0)
        }, 500L)
    }

    const val SERVICE_ACTION_KEY = "service_action_key"

    /**
     * Gamebox Service boot quest.
     */
    const val BOOT_GAMEBOX = 1

    @JvmStatic
    val logcat: String
        get() {
            val builder = StringBuilder("logcat: \n")
            kotlin.runCatching {
                // "logcat -d" dumps the current buffer and exits, so readLine reaches end of
                // stream instead of blocking.
                val process = Runtime.getRuntime().exec("logcat -d")
                val bufferedReader = BufferedReader(InputStreamReader(process.inputStream, "UTF-8"))
                try {
                    var line: String?
                    while (bufferedReader.readLine().also { line = it } != null) {
                        builder.append(line).append("\n")
                        // Past 50,000 characters the oldest line is dropped, keeping the newest
                        // output. For example, if an append brings the length to 50,040, the text
                        // up to and including the first newline is deleted. Only one line goes per
                        // appended line.
                        if (builder.length > 50_000) {
                            // remove first line.
                            val firstLineNewLineIndex = builder.indexOf("\n")
                            if (firstLineNewLineIndex > 0) {
                                builder.delete(0, firstLineNewLineIndex + 1)
                            }
                        }
                    }
                } finally {
                    // Runs even when reading throws; the exception then reaches onFailure.
                    bufferedReader.close()
                    process.destroy()
                }
            }.onFailure {
                // The failure message is appended after any lines already read, so the caller
                // still gets partial output.
                builder.append("\n ${it.message}")
            }
            return "$builder"
        }

    /**
     * 判断某应用是否已安装
     *
     * @param context     上下文
     * @param packagename 包名
     */
    fun isInstallApp(context: Context, packagename: String?): Boolean {
        // Null or empty names return false without querying the package manager.
        if (TextUtils.isEmpty(packagename)) return false
        val packageManager = context.packageManager
        return try {
            // The ?: "" only satisfies the type, since null was rejected above; an unknown package
            // throws NameNotFoundException, which maps to false.
            packageManager.getPackageInfo(packagename ?: "", 0) != null
        } catch (ex: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * 是否开启了不保留活动
     */
    @JvmStatic
    fun isAlwaysFinishActivity(context: Context): Boolean {
        var isAlwaysFinish: Int
        try {
            // The value is 1 when the developer option is on, and defaults to 0 if it is unset;
            // any read failure is logged and treated as off.
            isAlwaysFinish = Settings.Global.getInt(
                context.contentResolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0
            )
        } catch (exception: Exception) {
            isAlwaysFinish = 0
            Timber.e(exception)
        }
        return 1 == isAlwaysFinish
    }
}
