/*
 * Stand-in for the virtual-app engine's implementation, com.pm.api.DefaultAppManager, which the
 * engine plugin (assets/quhe532, not in the first commit) brings and AppManagerHelper loads through
 * hotfix.HotFixManager. The engine is a host program and is not rebuilt here. This stand-in keeps
 * the callbacks and start params it is given; start(...) runs a game start in this process, with the
 * host app standing in for the game's app: on the main thread the AppCallbacks hear
 * beforeApplicationCreate and afterApplicationCreate, then callActivityOnCreate for each activity
 * created after it. The queries the app makes are answered from that state; the members the app
 * never calls throw UnsupportedOperationException.
 */
package com.pm.api

import android.app.Activity
import android.app.Application
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import com.m4399.hotfix.utils.ProcessUtils
import com.pm.api.compat.login.OAuthCallback
import com.pm.api.core.AppCallback
import com.pm.api.intercept.Interceptor
import com.pm.api.stack.StackCallBack
import com.pm.api.transfer.TransferCallBack
import hotfix.Logger
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object DefaultAppManager : AppManager {

    @Volatile
    private var app: Application? = null
    private val callbacks = CopyOnWriteArrayList<AppCallback>()
    private val startParams = ConcurrentHashMap<String, Bundle>()
    private val activities = CopyOnWriteArrayList<Activity>()

    /** The game running in this process, set by start. */
    @Volatile
    private var game: String? = null
    private var previewDrawable: Drawable? = null
    private var udId: String? = null
    private var forceMode: AppManager.Mode? = null

    private val gameActivities = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activities.add(activity)
            callbacks.forEach { it.callActivityOnCreate(activity) }
        }

        override fun onActivityDestroyed(activity: Activity) {
            activities.remove(activity)
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    private fun unsupported(): Nothing = throw UnsupportedOperationException("not in the engine stand-in")

    override fun attachBaseContext(app: Application, launchActivity: String?, hostPackageName: String, shellPackageName: String?, mode: AppManager.Mode) {
        this.app = app
    }

    override fun onCreate(app: Application) {
        this.app = app
    }

    override fun start(packageName: String, gameBundle: Bundle, checkPermission: Boolean, flags: IntArray) {
        val app = checkNotNull(app) { "attachBaseContext has not run" }
        startParams[packageName] = gameBundle
        game = packageName
        Handler(Looper.getMainLooper()).post {
            val processName = ProcessUtils.processName ?: app.packageName
            callbacks.forEach { it.beforeApplicationCreate(packageName, processName, app) }
            callbacks.forEach { it.afterApplicationCreate(packageName, processName, app) }
            app.unregisterActivityLifecycleCallbacks(gameActivities)
            app.registerActivityLifecycleCallbacks(gameActivities)
        }
    }

    override fun registerAppCallback(callback: AppCallback) {
        callbacks.addIfAbsent(callback)
    }

    override fun getAppCallback(): AppCallback? = callbacks.lastOrNull()

    override fun getStartParam(): Bundle? = game?.let { startParams[it] }

    override fun getStartParam(packageName: String): Bundle? = startParams[packageName]

    override fun updateStartParam(pkg: String, bundle: Bundle) {
        startParams[pkg] = bundle
    }

    override fun getPackageName(): String = game.orEmpty()

    override fun setUdId(udId: String) {
        this.udId = udId
    }

    override fun getPreviewDrawable(): Drawable? = previewDrawable

    override fun setPreviewDrawable(drawable: Drawable) {
        previewDrawable = drawable
    }

    override fun setTheForceMode(mode: AppManager.Mode?) {
        forceMode = mode
    }

    override fun getLogger(): Logger = Logger

    override fun finishAllActivity(packageName: String) {
        if (packageName == game) activities.forEach { it.finish() }
    }

    /** The process is not killed here: the game's activities finish and the game is forgotten. */
    override fun killAppByPkg(packageName: String) {
        finishAllActivity(packageName)
        startParams.remove(packageName)
        if (packageName == game) game = null
    }

    override fun isMiniGame(pkg: String): Boolean = startParams[pkg]?.getString("fast_play_type") == "miniGame"

    override fun getLauncherActivityInfo(packageName: String): ActivityInfo? {
        val pm = app!!.packageManager
        return pm.getLaunchIntentForPackage(packageName)?.component?.let { pm.getActivityInfo(it, 0) }
    }

    override fun generateAppDataPath(packageName: String): File = File(app!!.getDir("virtual", Context.MODE_PRIVATE), packageName)

    override fun generateAppDataPath(packageName: String, bundle: Bundle): File = generateAppDataPath(packageName)

    override fun getRunningApps(status: Int): MutableList<String> = unsupported()
    override fun createShortcut(activityContext: Context, gamePkgName: String, intent: Intent?) = unsupported()
    override fun isShortcutExit(gamePkgName: String): Boolean = unsupported()
    override fun space(packageName: String): Long = unsupported()
    override fun is64Bit(packageName: String): Boolean = unsupported()
    override fun fileCRC32(apkFile: File): Long = unsupported()
    override fun setAppId(appId: String) = unsupported()
    override fun install(packageName: String, apkPath: String, extraInfo: Bundle) = unsupported()
    override fun uninstall(packageName: String) = unsupported()
    override fun startProcess(packageName: String, init: Boolean) = unsupported()
    override fun createShortcutWithLabel(activityContext: Context, label: String, bitmap: Bitmap, gamePkgName: String, intent: Intent?) = unsupported()
    override fun isShortcutExit(gamePkgName: String, label: String): Boolean = unsupported()
    override fun shortCutPermissionCheck(): Int = unsupported()
    override fun killAllProcessInBg(): Boolean = unsupported()
    override fun permissionCheck(permission: String): Boolean = unsupported()
    override fun killCoreManagerProcess() = unsupported()
    override fun permissionRequest(activityContext: Context) = unsupported()
    override fun getAllGame(): MutableList<String> = unsupported()
    override fun registerServiceIH(serviceName: String, methodName: String, interceptor: Interceptor) = unsupported()
    override fun hasOldGameData(packageName: String): Boolean = unsupported()
    override fun deleteOldGameData(packageNames: MutableList<String>) = unsupported()
    override fun oldGameDataSpace(packageNames: MutableList<String>): Long = unsupported()
    override fun killAllGameProcess() = unsupported()
    override fun isAppRunning(packageName: String): Boolean = unsupported()
    override fun getAllGame(inShell: Boolean): MutableList<String> = unsupported()
    override fun getStartIntent(packageName: String, gameBundle: Bundle): Intent? = unsupported()
    override fun getStartIntentByIntent(gameIntent: Intent): Intent? = unsupported()
    override fun startByIntent(gameIntent: Intent) = unsupported()
    override fun startForResultByIntent(gameIntent: Intent, requestCode: Int) = unsupported()
    override fun notifyUpgrade(pkg: String, versionCode: Int, versionName: String, md5: String) = unsupported()
    override fun installModePre(cpuBit: Int, recommendBit: Int): Int = unsupported()
    override fun installMode(packageName: String): Int = unsupported()
    override fun killAppByPkgWithUser(packageName: String, userName: String) = unsupported()
    override fun getGameDataFiles(packageName: String): Bundle? = unsupported()
    override fun getGameLabel(pkg: String): String? = unsupported()
    override fun getRealPath(path: String): String = unsupported()
    override fun getGameBitmap(pkg: String): Bitmap? = unsupported()
    override fun killMiniGame(keepPkgs: MutableList<String>) = unsupported()
    override fun killAllGameProcess2(keepPkgs: MutableList<String>) = unsupported()
    override fun killAllProcess() = unsupported()
    override fun addWhitePackageName(packageName: String) = unsupported()
    override fun addWhitePackageNamePrefix(packageName: String) = unsupported()
    override fun isGoogleFrameInstalled(): Boolean = unsupported()
    override fun isInstall(packageName: String): Boolean = unsupported()
    override fun getPackageInfo(packageName: String): PackageInfo? = unsupported()
    override fun registerExceptionHandler(handler: Thread.UncaughtExceptionHandler) = unsupported()
    override fun getVersionName(): String? = unsupported()
    override fun getVersionCode(): Int = unsupported()
    override fun generateApkFile(packageName: String, cpuBit: Int): File? = unsupported()
    override fun generateApkFD(packageName: String, cpuBit: Int): ParcelFileDescriptor? = unsupported()
    override fun generateApkRandomAccessFile(packageName: String, cpuBit: Int): RandomAccessFile? = unsupported()
    override fun generateZipRandomAccessFile(packageName: String, cpuBit: Int): RandomAccessFile? = unsupported()
    override fun generateFixDexRandomAccessFile(versionName: String): RandomAccessFile? = unsupported()
    override fun generateObbRandomAccessFile(packageName: String, obbName: String, cpuBit: Int): RandomAccessFile? = unsupported()
    override fun registerInstallingActivity(intent: Intent) = unsupported()
    override fun generateObbFD(packageName: String, obbName: String, cpuBit: Int): ParcelFileDescriptor? = unsupported()
    override fun generateObbFile(packageName: String, obbName: String, cpuBit: Int): File? = unsupported()
    override fun getAppObbPath(packageName: String, cpuBit: Int): String = unsupported()
    override fun generateZipFD(packageName: String, cpuBit: Int): ParcelFileDescriptor? = unsupported()
    override fun generateZipFile(packageName: String, cpuBit: Int): File? = unsupported()
    override fun generateFixDexFile(versionName: String): File? = unsupported()
    override fun generateFixDexFD(versionName: String): ParcelFileDescriptor? = unsupported()
    override fun getPackageInfo(packageName: String, bundle: Bundle): PackageInfo? = unsupported()
    override fun startShellApp(context: Context, shellPackageName: String) = unsupported()
    override fun uploadLog(log: String) = unsupported()
    override fun deleteApk(pkg: String, is64App: Boolean): Boolean = unsupported()
    override fun installGoogleFrame() = unsupported()
    override fun preLoadGoogleFrame() = unsupported()
    override fun finishAllMiniGameActivity(keepPkgs: MutableList<String>) = unsupported()
    override fun isAppRunning(packageName: String, bundle: Bundle): Boolean = unsupported()
    override fun isAppRunningWithUser(packageName: String, userName: String): Boolean = unsupported()
    override fun getStartParamWithUser(pkg: String, userName: String): Bundle? = unsupported()
    override fun space(packageName: String, bundle: Bundle): Long = unsupported()
    override fun isInstall(packageName: String, bundle: Bundle): Boolean = unsupported()
    override fun uninstall(packageName: String, bundle: Bundle) = unsupported()
    override fun clearAppData(packageName: String) = unsupported()
    override fun preStartPlugin(packageName: String) = unsupported()
    override fun registerStackCallBack(callback: StackCallBack) = unsupported()
    override fun stopTransform(stop: Boolean) = unsupported()
    override fun generateGoogleFrameZipPath(): String? = unsupported()
    override fun registerHandlerCallback(what: Int, callback: Handler.Callback) = unsupported()
    override fun startInstalling(context: Context, path: String, pkg: String, version: Int): Boolean = unsupported()
    override fun registerGameLoginCallback(callback: OAuthCallback) = unsupported()
    override fun registerLogger(logger: Logger) = unsupported()
    override fun showLog() = unsupported()
    override fun setUpgradeInfo(url: String, param: Bundle) = unsupported()
    override fun transformInWithWritePermission(callback: TransferCallBack, packageName: String, totalSize: Long, cpuBit: Int) = unsupported()
    override fun transformWithWritePermission(callback: TransferCallBack, packageName: String, cpuBit: Int): Long = unsupported()
    override fun userDateZip(callback: TransferCallBack, packageName: String, cpuBit: Int): String? = unsupported()
    override fun unZipUserData(callback: TransferCallBack, packageName: String, cpuBit: Int) = unsupported()
    override fun acquireContentProviderClient(name: String): ContentProviderClient? = unsupported()
    override fun acquireUnstableContentProviderClient(name: String): ContentProviderClient? = unsupported()
    override fun transferGameData(callback: TransferCallBack, packages: MutableList<String>?, deleteOldData: Boolean, needCheck: Boolean) = unsupported()
    override fun transferHostShellGame(callback: TransferCallBack, packageName: String, cpuBit: Int) = unsupported()
}
