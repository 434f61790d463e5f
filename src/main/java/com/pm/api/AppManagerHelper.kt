/*
 * Gives callers one AppManager entry point whose real implementation is loaded at run time through
 * HotFixManager's class loader and reached by reflection. INSTANCE is an AppManagerHelper wrapping
 * a dynamic proxy, and nearly every override forwards to that proxy. setUpgradeInfo goes to
 * UpgradeChecker instead, and install and setUdId also touch UpgradeChecker. The proxy's handler
 * first requires that attachBaseContext has stored the Application and that the current process is
 * allowed. It then initializes HotFixManager and invokes the same method on the loaded
 * implementation, or returns a type-based default when none could be loaded. On a host package's
 * main thread, void calls made before hot-fix init finishes are queued. A single background thread
 * runs the init, drains the queue under the INSTANCE lock, then releases a latch that other calls
 * wait on.
 */
package com.pm.api

import android.app.Application
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.util.Log

import com.m4399.hotfix.utils.ProcessUtils
import com.pm.api.compat.login.OAuthCallback
import com.pm.api.core.AppCallback
import com.pm.api.intercept.Interceptor
import com.pm.api.stack.StackCallBack
import com.pm.api.transfer.TransferCallBack

import hotfix.HotFixManager
import hotfix.Logger
import hotfix.UpgradeChecker

import java.io.File
import java.io.RandomAccessFile
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.Arrays
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import kotlin.concurrent.thread

/**
 * Created only by reset(), with the proxy as wrapper. Because the overrides call the proxy, every
 * forwarded call passes through the handler's invoke(), including attachBaseContext. Adding a
 * method to AppManager means adding a forwarding override here as well.
 */
class AppManagerHelper private constructor(private val wrapper: AppManager): AppManager{

    companion object {

        /**
         * Stays null until attachBaseContext runs. While it is null, the proxy only logs and
         * returns defaultValue, so attachBaseContext must be the first call.
         */
        internal var app: Application? = null

        /**
         * Holds the implementation object read from the loaded class, or null. reset() clears it,
         * and createDefaultAppManager retries while it is still null.
         */
        internal var defaultAppManager: AppManager? = null

        /**
         * Passed to the implementation only once, when createDefaultAppManager first builds it.
         * Assigning it afterwards does not reach an implementation that already exists.
         */
        var forceMode: AppManager.Mode? = null

        /**
         * Guards against starting more than one FirstHotFix thread. It is read and set inside
         * synchronized(INSTANCE), because delayMethodInvoke only runs under that lock.
         */
        @Volatile
        internal var hotFixIniting: Boolean = false

        /**
         * Set the first time reset() runs and kept across later resets, because of the zero check
         * there.
         */
        internal var startTime = 0L

        /**
         * Filled by attachBaseContext, which falls back to the Application's package name when the
         * given name is empty. checkProcess compares it with the current process name.
         */
        var hostPackageName: String = ""

        /**
         * Filled by attachBaseContext, with null stored as an empty string. checkProcess also
         * compares it with the current process name.
         */
        internal var shellPackageName: String = ""

        /**
         * 宿主应用的包名
         */
        @Suppress("MemberVisibilityCanBePrivate")
        val hostPkgNames: Set<String> = setOf("com.norbeto.demo",
            "com.norbeto.demo.shell", "com.m4399.gamecenter",
            "com.m4399.gamecenter.shell", "com.mobile.cloudgames", "com.mobile.cloudgames.qhgames",
            "com.xmcy.hykb", "com.hykb.yuanshenmap", "com.ssbq.vending")

        /**
         * Initializing this runs reset(), which also assigns INSTANCE itself. The companion
         * properties declared below are initialized only after this line, and reset() does not
         * touch them.
         */
        var INSTANCE: AppManager = reset()

        /**
         * Stays non-null while hot-fix init has not drained the queue. The drain sets it to null
         * for good, after which main-thread void calls run directly. Being a CopyOnWriteArrayList
         * lets invoke() read it without the lock while tasks are being added.
         */
        @Volatile
        internal var delayOperation: CopyOnWriteArrayList<Runnable>? = CopyOnWriteArrayList()

        /**
         * Counted down once, after the queued tasks have run. invoke() waits on it for at most
         * three seconds whenever the queue is non-empty.
         */
        internal val hotFixCountDownLatch = CountDownLatch(1)


        /**
         * Returns true when the call may proceed. Returns false for a void method in a process
         * that is not allowed. Throws for a non-void method in such a process, since that caller
         * would otherwise get a silent default. Requires app to be non-null, which invoke() checks
         * before calling this.
         */
        private fun checkProcess(method: Method): Boolean {
            val currentPackageName = ProcessUtils.processName
            // A process passes when it is flagged by ProcessUtils.isQuHeProcess, or when its name
            // equals the host, shell or Application package name.
            if (ProcessUtils.isQuHeProcess || hostPackageName == currentPackageName || shellPackageName == currentPackageName || app!!.packageName == currentPackageName) {
                return true
            }

            @Suppress("Deprecation")
            if (method.returnType == Void::class.java || method.returnType == Void.TYPE) {
                return false
            }

            throw IllegalStateException("hostPackageName:$hostPackageName, shellPackageName:$shellPackageName, 当前进程 $currentPackageName 非趣核进程, 不要调用趣核相关的接口")
        }

        /**
         * Loads the implementation class through the hot-fix class loader and reads its static
         * INSTANCE field, so that class must expose one. Any failure is logged and leaves
         * defaultAppManager null. callOriginalMethod then returns defaultValue, and the next call
         * tries the load again.
         */
        private fun createDefaultAppManager() {
            if (defaultAppManager != null) {
                return;
            }

            try {
                val clazz =
                    HotFixManager.instance.loadClass("com.pm.api.DefaultAppManager")
                val instanceField = clazz.getDeclaredField("INSTANCE")
                instanceField.isAccessible = true
                defaultAppManager = instanceField.get(null) as AppManager
                // The force mode is applied right after creation, before any forwarded call
                // reaches the implementation.
                defaultAppManager!!.setTheForceMode(forceMode)
            } catch (e: Throwable) {
                Logger.error("AppManagerHelper", "createDefaultAppManager fail : ${e.message}")
            }
        }

        /**
         * This is the fallback result when the call cannot reach the implementation. Boolean or
         * boolean gives false, a Number subclass gives 0 of its type, an array gives an empty array,
         * List, Map or Set gives an empty collection, other primitives give 0 of their type, and
         * anything else gives null.
         */
        private fun defaultValue(method: Method): Any? {
            return when (method.returnType) {
                java.lang.Boolean.TYPE, java.lang.Boolean::class.java -> false
                java.lang.Boolean::class.java -> false
                else -> {
                    // A primitive class has a null superclass, so primitives skip the Number test
                    // and reach the isPrimitive branch. For example, a primitive long return type
                    // ends up as zeroOf, giving 0L. A boxed java.lang.Long has Number as its
                    // superclass, so it takes the first branch and also gets 0L.
                    val superclass = method.returnType.superclass
                    if (superclass == java.lang.Number::class.java || method.returnType.superclass == Number::class.java) {
                        zeroOf(method.returnType)
                    } else if (method.returnType.isArray) {
                        emptyArray<Any>()
                    } else if (method.returnType == List::class.java) {
                        emptyList<Any>()
                    } else if (method.returnType == java.util.List::class.java) {
                        java.util.Collections.emptyList<Any>()
                    } else if (method.returnType == Map::class.java) {
                        emptyMap<Any, Any>()
                    } else if (method.returnType == java.util.Map::class.java) {
                        return emptyMap<Any, Any>()
                    } else if (method.returnType == Set::class.java) {
                        emptySet<Any>()
                    } else if (method.returnType == java.util.Set::class.java) {
                        emptySet<Any>()
                    } else if (method.returnType.isPrimitive) {
                        zeroOf(method.returnType)
                    } else {
                        null
                    }
                }
            }
        }

        /**
         * Int, Integer and any other type not listed, including void, fall through to the Int 0.
         * For example, getVersionCode with no implementation loaded yields 0. A boxed Character
         * never arrives here, because its superclass is Object, so defaultValue gives it null.
         */
        private fun zeroOf(type: Class<*>): Any = when (type) {
            java.lang.Long.TYPE, java.lang.Long::class.java -> 0L
            java.lang.Double.TYPE, java.lang.Double::class.java -> 0.0
            java.lang.Float.TYPE, java.lang.Float::class.java -> 0f
            java.lang.Short.TYPE, java.lang.Short::class.java -> 0.toShort()
            java.lang.Byte.TYPE, java.lang.Byte::class.java -> 0.toByte()
            java.lang.Character.TYPE -> '\u0000'
            else -> 0
        }

        /**
         * Builds a fresh proxy and wrapper and clears the loaded implementation. The next
         * forwarded call therefore loads the implementation again through createDefaultAppManager.
         */
        internal fun reset(): AppManager {
            if (startTime == 0L) {
                startTime = System.currentTimeMillis()
            }
            defaultAppManager = null
            val appManagerInstance = Proxy.newProxyInstance(
                this.javaClass.classLoader,
                arrayOf(AppManager::class.java),
                object : InvocationHandler {

                    // Only called from inside synchronized(INSTANCE) after delayOperation was seen
                    // as non-null, so adding to the queue cannot race with the drain that sets it
                    // to null.
                    private fun delayMethodInvoke(method: Method, args: Array<Any?>?) {
                        Logger.warn(
                            "AppManagerHelper",
                            "method ${method.name} call in main thread before HotFixManager.hotFix(), delay"
                        )
                        delayOperation!!.add(object : Runnable {
                            override fun run() {
                                callOriginalMethod(method, args)
                            }

                            override fun toString(): String {
                                return "Runnable " + method.name
                            }
                        })

                        // The first queued call starts the init thread. Later calls only add to
                        // the queue, and the running thread picks them up when it drains.
                        if (!hotFixIniting) {
                            hotFixIniting = true
                            thread(name = "FirstHotFix") {
                                Logger.warn("AppManagerHelper", "Start thread for invoking HotFixManager.init()")
                                HotFixManager.instance.init(app!!, hostPackageName, shellPackageName)
                                // The drain holds the same lock that invoke() takes before
                                // queueing. A main-thread void call either lands in the list
                                // before the drain or finds delayOperation null afterward, so no
                                // task is left behind.
                                synchronized(INSTANCE) {
                                    Logger.warn(
                                        "AppManagerHelper",
                                        "Finish hotFix(). Start to execute 'delayOperation:${delayOperation!!.size}' "
                                    )
                                    val operation = delayOperation
                                    // Tasks run in the order they were queued. A failing task is
                                    // logged and does not stop the ones after it.
                                    operation!!.forEach {
                                        Logger.warn("AppManagerHelper", "execute delay task '$it'")
                                        try {
                                            it.run()
                                        } catch (t: Throwable) {
                                            Logger.error("AppManagerHelper", "delay task '$it' fail : ${t.message}")
                                        }
                                    }
                                    delayOperation = null
                                    Logger.warn("AppManagerHelper", "set delay null")
                                }
                                // Released after the lock is dropped, which wakes callers waiting
                                // in invoke() on a non-empty queue.
                                hotFixCountDownLatch.countDown()
                            }
                        }
                    }

                    // Runs the call on the loaded implementation when there is one, and otherwise
                    // returns defaultValue. For example, isInstall returns false when nothing
                    // could be loaded.
                    fun callOriginalMethod(method: Method, args: Array<Any?>?): Any? {
                        createDefaultAppManager()
                        // The upgrade check is started here by method name, so it runs for every
                        // AppManager method called onCreate, whether called directly or replayed
                        // from the queue.
                        if (method.name == "onCreate") {
                            // onCreate 时启动升级检查
                            UpgradeChecker.startUpgradeCheck(app!!)
                        }
                        if (AppManagerHelper.defaultAppManager != null) {
                            var result: Any? = null
                            var exception: Throwable? = null
                            try {
                                defaultAppManager!!.logger.log(
                                    "AppManagerHelper invoke method ${method.name}, args:${
                                        Arrays.toString(
                                            args
                                        )
                                    }"
                                )
                                // A method with no parameters arrives with null args, so an empty
                                // array is spread instead.
                                result = method.invoke(defaultAppManager, *(args ?: arrayOf()))
                                return result
                            } catch (t: Throwable) {
                                // Reflection wraps exceptions thrown by the implementation in
                                // InvocationTargetException. Unwrapping it hands callers the same
                                // exception type that a direct call would throw.
                                val cause = (t as? InvocationTargetException)?.targetException ?: t
                                exception = cause
                                // An implementation exception is unwrapped from
                                // InvocationTargetException before it is rethrown. The finally
                                // block logs the result or exception either way.
                                throw cause
                            } finally {
                                defaultAppManager!!.logger.log("AppManagerHelper invoke method ${method.name} , result:$result, exception:$exception")
                            }
                        }
                        return defaultValue(method)
                    }

                    /**
                     * 宿主进程在主线程调用的void方法, 在热修复初始化完成前延迟执行
                     */
                    override fun invoke(proxy: Any, method: Method, args: Array<Any?>?): Any? {

                        // No Application yet means no process check and no hot-fix init is
                        // possible, so the call only logs and returns the default.
                        if (AppManagerHelper.app == null) {
                            Logger.warn(
                                "AppManagerHelper",
                                "Call AppManagerHelper.INSTANCE.attachBaseContext() before invoking any method : $method"
                            )
                            return defaultValue(method)
                        }

                        // Returning null is used only for void methods here, because checkProcess
                        // throws for any other return type.
                        if (!checkProcess(method)) {
                            Logger.warn(
                                "AppManagerHelper",
                                "Ignore method invoke, current process ${ProcessUtils.processName}"
                            )
                            return null
                        }

                        val main = Looper.getMainLooper() == Looper.myLooper()
                        // True only for void methods called outside a QuHe process from an app
                        // whose package is in hostPkgNames. Only such calls can be queued, since
                        // there is no result for them to wait on.
                        val invokeInProcessOnCreate: Boolean = method.returnType == Void.TYPE
                                && !ProcessUtils.isQuHeProcess
                                && hostPkgNames.contains(app!!.packageName)
                        // 宿主进程在主线程调用的void方法, 需等初始化完成才能响应请求
                        if (main && invokeInProcessOnCreate) {
                            // Checks delayOperation under the lock, so this check and the drain on
                            // the init thread cannot interleave.
                            synchronized(INSTANCE) {
                                if (delayOperation != null) {
                                    // 不为null, 表明还在初始化, 延迟处理
                                    delayMethodInvoke(method, args)
                                    // The queued call runs later on the init thread, and the
                                    // caller gets the default value right away.
                                    return defaultValue(method)
                                }
                            }
                        }

                        // Read once into a local, because the init thread may set the field to
                        // null at any moment.
                        val pending = delayOperation
                        if (pending != null && !pending.isEmpty()) {
                            // 等待延迟的任务执行完
                            Logger.warn(
                                "AppManagerHelper",
                                "Invoke unvoid method:${method.name}, waiting for delayOperation to exec"
                            )
                            // The return value of await is ignored. After three seconds without a
                            // countdown the call proceeds anyway, possibly before the queued tasks
                            // have run.
                            hotFixCountDownLatch.await(3, TimeUnit.SECONDS)
                        } else {
                            Logger.warn("AppManagerHelper", "Invoke method ${method.name} directly")
                        }

                        // Main-thread calls skip the INSTANCE lock, so they are not blocked by a
                        // background call or by the drain holding it.
                        if (main) {
                            // HotFixManager.init is called on every forwarded invocation, so any
                            // repeat-call handling has to live inside init itself.
                            HotFixManager.instance.init(app!!, hostPackageName, shellPackageName)
                            return callOriginalMethod(method, args)
                        }

                        // Off the main thread, init and the call run under the INSTANCE lock. This
                        // serializes them with one another and with the queue drain.
                        return synchronized(INSTANCE) {
                            HotFixManager.instance.init(app!!, hostPackageName, shellPackageName)
                            callOriginalMethod(method, args)
                        }
                    }

                }) as AppManager
            // Calls lock on INSTANCE, so after a reset new calls synchronize on the new helper. A
            // call already in progress keeps the lock of the old one.
            INSTANCE = AppManagerHelper(appManagerInstance)
            Log.w("AppManagerHelper", "first time call AppManagerHelper.INSTANCE, process:${ProcessUtils.processName}")
            return INSTANCE
        }
    }

    /**
     * Stores the Application and the normalized package names in the companion before forwarding.
     * The proxy checks app at the start of this same forwarded call, so the stores must come
     * first.
     */
    override fun attachBaseContext(
        app_: Application, launchActivity: String?,
        hostPackageName_: String, shellPackageName_: String?, mode: AppManager.Mode
    ) {
        Companion.app = app_
        hostPackageName = hostPackageName_
        // An empty host name is replaced with the Application's package name. The forwarded call
        // receives the replacement, not the empty string.
        if (hostPackageName_.isEmpty()) {
            hostPackageName = app_.packageName
        }
        // A null shell name becomes an empty string, so checkProcess and the implementation always
        // get a non-null value.
        shellPackageName = shellPackageName_ ?: ""
        Logger.init(app_)
        wrapper.attachBaseContext(app_, launchActivity, hostPackageName, shellPackageName, mode)
    }

    override fun onCreate(app: Application) {
        // The proxy starts the upgrade check when it forwards this call, because it recognizes the
        // method name onCreate.
        wrapper.onCreate(app)
    }

    override fun getRunningApps(status: Int): MutableList<String> {
        return wrapper.getRunningApps(status)
    }

    override fun createShortcut(activityContext: Context, gamePkgName: String, intent: Intent?) {
        wrapper.createShortcut(activityContext, gamePkgName, intent)
    }

    override fun isShortcutExit(gamePkgName: String): Boolean {
        return wrapper.isShortcutExit(gamePkgName)
    }

    override fun space(packageName: String): Long {
        return wrapper.space(packageName)
    }

    override fun is64Bit(packageName: String): Boolean {
        return wrapper.is64Bit(packageName)
    }

    override fun fileCRC32(apkFile: File): Long {
        return wrapper.fileCRC32(apkFile)
    }

    override fun registerAppCallback(callback: AppCallback) {
        wrapper.registerAppCallback(callback)
    }

    override fun setAppId(appId: String) {
        wrapper.setAppId(appId)
    }

    override fun install(packageName: String, apkPath: String, extraInfo: Bundle) {
        // Starts the upgrade check before forwarding, so it runs even when the proxy returns early
        // or the implementation throws.
        UpgradeChecker.startUpgradeCheck(app!!)
        wrapper.install(packageName, apkPath, extraInfo)
    }

    override fun uninstall(packageName: String) {
        wrapper.uninstall(packageName)
    }

    override fun startProcess(packageName: String, init: Boolean) {
        wrapper.startProcess(packageName, init)
    }

    override fun createShortcutWithLabel(
        activityContext: Context, label: String, bitmap: Bitmap, gamePkgName: String, intent: Intent?
    ) {
        wrapper.createShortcutWithLabel(activityContext, label, bitmap, gamePkgName, intent)
    }

    override fun isShortcutExit(gamePkgName: String, label: String): Boolean {
        return wrapper.isShortcutExit(gamePkgName, label)
    }

    override fun shortCutPermissionCheck(): Int {
        return wrapper.shortCutPermissionCheck()
    }

    override fun killAllProcessInBg(): Boolean {
        return wrapper.killAllProcessInBg()
    }

    override fun permissionCheck(permission: String): Boolean {
        return wrapper.permissionCheck(permission)
    }

    override fun killCoreManagerProcess() {
        wrapper.killCoreManagerProcess()
    }

    override fun permissionRequest(activityContext: Context) {
        wrapper.permissionRequest(activityContext)
    }

    /**
     * Kotlin reads the no-argument getAllGame through property syntax, so this calls the wrapper's
     * getAllGame().
     */
    override fun getAllGame() = wrapper.allGame

    override fun registerServiceIH(serviceName: String, methodName: String, interceptor: Interceptor) {
        wrapper.registerServiceIH(serviceName, methodName, interceptor)
    }

    override fun hasOldGameData(packageName: String): Boolean {
        return wrapper.hasOldGameData(packageName)
    }

    override fun deleteOldGameData(packageNames: MutableList<String>) {
        wrapper.deleteOldGameData(packageNames)
    }

    override fun oldGameDataSpace(packageNames: MutableList<String>): Long {
        return wrapper.oldGameDataSpace(packageNames)
    }

    override fun killAllGameProcess() {
        wrapper.killAllGameProcess()
    }

    override fun getLauncherActivityInfo(packageName: String): ActivityInfo? {
        return wrapper.getLauncherActivityInfo(packageName)
    }

    override fun isAppRunning(packageName: String): Boolean {
        return wrapper.isAppRunning(packageName)
    }

    override fun getAllGame(inShell: Boolean): MutableList<String> {
        return wrapper.getAllGame(inShell)
    }

    override fun getStartIntent(packageName: String, gameBundle: Bundle): Intent? {
        return wrapper.getStartIntent(packageName, gameBundle)
    }

    override fun start(
        packageName: String,
        gameBundle: Bundle,
        checkPermission: Boolean,
        flags: IntArray
    ) {
        wrapper.start(packageName, gameBundle, checkPermission, flags)
    }

    override fun getStartIntentByIntent(gameIntent: Intent): Intent? {
        return wrapper.getStartIntentByIntent(gameIntent)
    }

    override fun startByIntent(gameIntent: Intent) {
        wrapper.startByIntent(gameIntent)
    }

    override fun startForResultByIntent(gameIntent: Intent, requestCode: Int) {
        wrapper.startForResultByIntent(gameIntent, requestCode)
    }

    override fun notifyUpgrade(pkg: String, versionCode: Int, versionName: String, md5: String) {
        wrapper.notifyUpgrade(pkg, versionCode, versionName, md5)
    }

    /**
     * Expression-bodied forwarders like this one take their return type from the wrapper's method.
     */
    override fun installModePre(cpuBit: Int, recommendBit: Int) =
        wrapper.installModePre(cpuBit, recommendBit)

    override fun installMode(packageName: String) = wrapper.installMode(packageName)

    override fun setTheForceMode(mode: AppManager.Mode?) {
        wrapper.setTheForceMode(mode)
    }

    override fun killAppByPkg(packageName: String) {
        wrapper.killAppByPkg(packageName)
    }

    override fun killAppByPkgWithUser(packageName: String, userName: String) {
        wrapper.killAppByPkgWithUser(packageName, userName)
    }

    override fun getGameDataFiles(packageName: String): Bundle? {
        return wrapper.getGameDataFiles(packageName)
    }

    override fun getGameLabel(pkg: String): String? {
        return wrapper.getGameLabel(pkg)
    }

    override fun getRealPath(path: String): String {
        return wrapper.getRealPath(path)
    }

    override fun getGameBitmap(pkg: String): Bitmap? {
        return wrapper.getGameBitmap(pkg)
    }

    override fun isMiniGame(pkg: String): Boolean {
        return wrapper.isMiniGame(pkg)
    }

    override fun killMiniGame(keepPkgs: List<String>) {
        wrapper.killMiniGame(keepPkgs)
    }

    override fun killAllGameProcess2(keepPkgs: MutableList<String>) {
        wrapper.killAllGameProcess2(keepPkgs)
    }

    override fun killAllProcess() {
        wrapper.killAllProcess()
    }

    /**
     * Reads the wrapper's getLogger() through property syntax. The call still passes through the
     * proxy, so it returns null when no implementation is loaded.
     */
    override fun getLogger() = wrapper.logger

    override fun addWhitePackageName(packageName: String) {
        wrapper.addWhitePackageName(packageName)
    }

    override fun addWhitePackageNamePrefix(packageName: String) {
        wrapper.addWhitePackageNamePrefix(packageName)
    }

    override fun isGoogleFrameInstalled(): Boolean {
        return wrapper.isGoogleFrameInstalled()
    }

    override fun isInstall(packageName: String): Boolean {
        return wrapper.isInstall(packageName)
    }

    @Throws(PackageManager.NameNotFoundException::class)
    override fun getPackageInfo(packageName: String): PackageInfo? {
        return wrapper.getPackageInfo(packageName)
    }

    override fun registerExceptionHandler(handler: Thread.UncaughtExceptionHandler) {
        wrapper.registerExceptionHandler(handler)
    }

    /**
     * Like the other property-syntax reads here, this calls the wrapper's getter, so it goes
     * through the proxy and returns its default when nothing is loaded.
     */
    override fun getVersionName(): String? {
        return wrapper.versionName
    }

    override fun getVersionCode(): Int {
        return wrapper.versionCode
    }

    override fun getPackageName(): String {
        return wrapper.packageName
    }

    override fun generateApkFile(packageName: String, cpuBit: Int): File? {
        return wrapper.generateApkFile(packageName, cpuBit)
    }

    override fun generateApkFD(packageName: String, cpuBit: Int): ParcelFileDescriptor? {
        return wrapper.generateApkFD(packageName, cpuBit)
    }

    override fun generateApkRandomAccessFile(packageName: String, cpuBit: Int): RandomAccessFile? {
        return wrapper.generateApkRandomAccessFile(packageName, cpuBit)
    }

    override fun generateZipRandomAccessFile(packageName: String, cpuBit: Int): RandomAccessFile? {
        return wrapper.generateZipRandomAccessFile(packageName, cpuBit)
    }

    override fun generateFixDexRandomAccessFile(versionName: String): RandomAccessFile? {
        return wrapper.generateFixDexRandomAccessFile(versionName)
    }

    override fun generateObbRandomAccessFile(
        packageName: String,
        obbName: String,
        cpuBit: Int
    ): RandomAccessFile? {
        return wrapper.generateObbRandomAccessFile(packageName, obbName, cpuBit)
    }

    override fun registerInstallingActivity(intent: Intent) {
        wrapper.registerInstallingActivity(intent)
    }

    override fun generateAppDataPath(packageName: String): File? {
        return wrapper.generateAppDataPath(packageName)
    }

    override fun generateAppDataPath(packageName: String, bundle: Bundle): File? {
        return wrapper.generateAppDataPath(packageName, bundle)
    }

    override fun generateObbFD(
        packageName: String,
        obbName: String,
        cpuBit: Int
    ): ParcelFileDescriptor? {
        return wrapper.generateObbFD(packageName, obbName, cpuBit)
    }

    override fun generateObbFile(
        packageName: String,
        obbName: String,
        cpuBit: Int
    ): File? {
        return wrapper.generateObbFile(packageName, obbName, cpuBit)
    }

    override fun getAppObbPath(packageName: String, cpuBit: Int): String {
        return wrapper.getAppObbPath(packageName, cpuBit)
    }

    override fun generateZipFD(packageName: String, cpuBit: Int): ParcelFileDescriptor? {
        return wrapper.generateZipFD(packageName, cpuBit)
    }

    override fun generateZipFile(packageName: String, cpuBit: Int): File? {
        return wrapper.generateZipFile(packageName, cpuBit)
    }

    override fun generateFixDexFile(versionName: String): File? {
        return wrapper.generateFixDexFile(versionName)
    }

    override fun setUdId(udId: String) {
        wrapper.setUdId(udId)
        // UpgradeChecker.udid is set only after the forwarded call returns, so it is not set if
        // that call throws.
        UpgradeChecker.udid = udId
    }

    override fun generateFixDexFD(versionName: String): ParcelFileDescriptor? {
        return wrapper.generateFixDexFD(versionName)
    }

    override fun getStartParam(packageName: String): Bundle? {
        return wrapper.getStartParam(packageName)
    }

    override fun getPackageInfo(packageName: String, bundle: Bundle): PackageInfo? {
        return wrapper.getPackageInfo(packageName, bundle)
    }

    override fun startShellApp(context: Context, shellPackageName: String) {
        wrapper.startShellApp(context, shellPackageName)
    }

    override fun uploadLog(log: String) {
        wrapper.uploadLog(log)
    }

    override fun deleteApk(pkg: String, is64App: Boolean): Boolean {
        return wrapper.deleteApk(pkg, is64App)
    }

    override fun getAppCallback(): AppCallback? {
        return wrapper.appCallback
    }

    /**
     * The no-argument getStartParam is reached through property syntax, while the overload taking
     * a package name above calls the method directly.
     */
    override fun getStartParam(): Bundle? {
        return wrapper.startParam
    }

    override fun installGoogleFrame() {
        wrapper.installGoogleFrame()
    }

    override fun preLoadGoogleFrame() {
        wrapper.preLoadGoogleFrame()
    }

    override fun getPreviewDrawable(): Drawable? {
        return wrapper.previewDrawable
    }

    override fun setPreviewDrawable(drawable: Drawable) {
        wrapper.setPreviewDrawable(drawable)
    }

    override fun finishAllMiniGameActivity(keepPkgs: List<String>) {
        wrapper.finishAllMiniGameActivity(keepPkgs)
    }

    override fun finishAllActivity(packageName: String) {
        wrapper.finishAllActivity(packageName)
    }

    override fun isAppRunning(packageName: String, bundle: Bundle): Boolean {
        return wrapper.isAppRunning(packageName, bundle)
    }

    override fun isAppRunningWithUser(packageName: String, userName: String): Boolean {
        return wrapper.isAppRunningWithUser(packageName, userName)
    }

    override fun getStartParamWithUser(pkg: String, userName: String): Bundle? {
        return wrapper.getStartParamWithUser(pkg, userName)
    }

    override fun space(packageName: String, bundle: Bundle): Long {
        return wrapper.space(packageName, bundle)
    }

    override fun isInstall(packageName: String, bundle: Bundle): Boolean {
        return wrapper.isInstall(packageName, bundle)
    }

    override fun uninstall(packageName: String, bundle: Bundle) {
        wrapper.uninstall(packageName, bundle)
    }

    override fun clearAppData(packageName: String) {
        wrapper.clearAppData(packageName)
    }

    override fun preStartPlugin(packageName: String) {
        wrapper.preStartPlugin(packageName)
    }

    override fun registerStackCallBack(callback: StackCallBack) {
        wrapper.registerStackCallBack(callback)
    }

    override fun stopTransform(stop: Boolean) {
        wrapper.stopTransform(stop)
    }

    override fun generateGoogleFrameZipPath(): String? {
        return wrapper.generateGoogleFrameZipPath()
    }

    override fun registerHandlerCallback(what: Int, callback: Handler.Callback) {
        wrapper.registerHandlerCallback(what, callback)
    }

    override fun startInstalling(
        context: Context,
        path: String,
        pkg: String,
        version: Int
    ): Boolean {
        return wrapper.startInstalling(context, path, pkg, version)
    }

    override fun updateStartParam(pkg: String, bundle: Bundle) {
        wrapper.updateStartParam(pkg, bundle)
    }

    override fun registerGameLoginCallback(callback: OAuthCallback) {
        wrapper.registerGameLoginCallback(callback)
    }

    override fun registerLogger(logger: hotfix.Logger) {
        wrapper.registerLogger(logger)
    }

    override fun showLog() {
        wrapper.showLog()
    }

    override fun setUpgradeInfo(url: String, param: Bundle) {
        // Does not forward to the wrapper. The URL and Bundle go only to UpgradeChecker, so the
        // loaded implementation never sees them.
        UpgradeChecker.applyRemoteParams(url, param)
    }

    override fun transformInWithWritePermission(
        callback: TransferCallBack,
        packageName: String,
        totalSize: Long,
        cpuBit: Int
    ) {
        // Like the other transfer methods below, this passes the TransferCallBack through
        // unchanged, and any progress reporting happens inside the implementation.
        wrapper.transformInWithWritePermission(callback, packageName, totalSize, cpuBit)
    }

    override fun transformWithWritePermission(
        callback: TransferCallBack,
        packageName: String,
        cpuBit: Int
    ): Long {
        return wrapper.transformWithWritePermission(callback, packageName, cpuBit)
    }

    override fun userDateZip(callback: TransferCallBack, packageName: String, cpuBit: Int): String? {
        return wrapper.userDateZip(callback, packageName, cpuBit)
    }

    override fun unZipUserData(callback: TransferCallBack, packageName: String, cpuBit: Int) {
        wrapper.unZipUserData(callback, packageName, cpuBit)
    }

    /**
     * Returns null rather than a client when the implementation is not loaded, because the proxy's
     * default for this return type is null.
     */
    override fun acquireContentProviderClient(name: String): ContentProviderClient? {
        return wrapper.acquireContentProviderClient(name)
    }

    override fun acquireUnstableContentProviderClient(name: String): ContentProviderClient? {
        return wrapper.acquireUnstableContentProviderClient(name)
    }

    override fun transferGameData(
        callback: TransferCallBack,
        packages: List<String>?,
        deleteOldData: Boolean,
        needCheck: Boolean
    ) {
        // The package list may be null, and it is passed through unchanged for the implementation
        // to interpret.
        wrapper.transferGameData(callback, packages, deleteOldData, needCheck)
    }

    override fun transferHostShellGame(callback: TransferCallBack, packageName: String, cpuBit: Int) {
        wrapper.transferHostShellGame(callback, packageName, cpuBit)
    }
}
