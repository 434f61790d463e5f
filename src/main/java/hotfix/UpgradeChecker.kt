/*
 * Decides, at most once per process, whether a newer package should be downloaded and staged.
 * startUpgradeCheck filters by process name, then a background thread calls prepareConfigFile,
 * which runs upgradeIfNewer under a cross-process file lock and loads the installed config.
 * checkUpgrade then asks a per-package ConfigFetcher for the server config, compares version codes
 * and, if the server is newer, downloads the file and writes it as the new config.
 * prepareConfigFile must run first because it initialises sp, pluginLoader and config.
 */
package hotfix

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.format.DateUtils
import cn.m4399.gamebox.support.security.Sign
import com.m4399.hotfix.utils.ProcessUtils
import com.pm.api.AppManagerHelper
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlin.concurrent.thread

object UpgradeChecker {

    const val DEBUG = true

    const val TAG = "UpgradeManager"

    lateinit var pluginLoader: UpgradeManager

    var udid : String? = null

    lateinit var config: UpgradeConfig
    private var packageName = "unknow"

    private lateinit var sp : SharedPreferences

    private var checkedEnv = false

    private var upgradeStarted = false

    /**
     * Any reflection failure, such as a missing class or method, yields false instead of an
     * exception.
     */
    val isTestMode: Boolean by lazy {
        try {
            val osCls = Class.forName("android.os.SystemProperties")
            ReflectHelper.invokeStaticMethod(
                osCls,
                "get",
                "log.tag.quheconfig",
                ""
            ) == "quhetest"
        } catch (e: Exception) {
            false
        }
    }
    /**
     * Reading isTestMode here forces the lazy lookup when the object initialises;
     * applyRemoteParams may override the value later.
     */
    private var isDebug = isTestMode

    private val allowedProcesses = mutableSetOf(
        "com.m4399.gamecenter",
        "com.m4399.gamecenter.shell:CoreManager",
        "com.xmcy.hykb",
        "com.hykb.yuanshenmap",
        "com.ssbq.vending"
    )

    /**
     * Keyed by package name, not process name. Packages missing here fall back to
     * UpgradeUrlSigner in findConfigProvider.
     */
    val configProviders = mutableMapOf<String, ConfigFetcher>(
        "com.m4399.gamecenter" to UpgradeUrlSigner(),
        "com.m4399.gamecenter.shell" to UpgradeUrlSigner(),
        "com.norbeto.demo" to UpgradeUrlSigner(),
        "com.ssbq.vending" to EmptyRequestSource(),
        "com.xmcy.hykb" to EmptyRequestSource(),
        "com.hykb.yuanshenmap" to EmptyRequestSource()
    )

    /**
     * Returns at once; the work runs on a thread named CheckUpgrade, and any exception inside it
     * is logged, not rethrown.
     */
    fun startUpgradeCheck(context: Context) {
        if (!isAllowedProcess(context)) {
            Logger.info(
                TAG,
                "current process:" + ProcessUtils.processName + ", packageName:" + context.packageName + " ignore upgrade"
            )
            return
        }
        thread(name = "CheckUpgrade") {
            Logger.debug(TAG, "check upgrade in main process, checkedEnv:$checkedEnv")
            try {
                prepareConfigFile(context)

                // Debug mode skips the hourly throttle and records no checkTime.
                if (isDebug) {
                    checkUpgrade(context)
                    return@thread
                }

                // With lastCheckTime 0, meaning never checked, any current time passes; a gap of
                // 1,800,000 ms (30 minutes) is below HOUR_IN_MILLIS, so the check is skipped.
                val lastCheckTime = sp.getLong("checkTime", 0)
                val currentTimeMillis = System.currentTimeMillis()
                // There is at most one check per hour. A clock set backwards makes the difference
                // negative and also skips the check.
                if (currentTimeMillis - lastCheckTime < DateUtils.HOUR_IN_MILLIS) {
                    Logger.warn(
                            TAG, "Ignore check upgrade, currentTimeMillis:" + currentTimeMillis + ", lastCheckTime:" + lastCheckTime
                    )
                    return@thread
                }

                checkUpgrade(context)
                // checkUpgrade catches its own errors, so even a failed fetch or download stores
                // checkTime and starts a new one-hour wait.
                sp.edit().putLong("checkTime", currentTimeMillis).commit()
            } catch (e: Exception) {
                Logger.warn(TAG, "invoke getAllGame error ", e)
            }
        }
    }

    /**
     * Returns false as soon as any running process is a manager or plugin process; a null process
     * list counts as none running.
     */
    private fun isNoPluginProcessRunning(context: Context): Boolean {
        val systemService = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcesses = systemService.runningAppProcesses
        runningAppProcesses?.forEach {
            val processName = it.processName

            if (ProcessUtils.isManagerProcess(processName) ||
                    ProcessUtils.isPluginProcess(processName)
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Synchronized within the process and guarded by a file lock across processes. After the first
     * success, checkedEnv makes later calls return the cached config path without taking the lock.
     */
    @Synchronized
    @Throws(IOException::class)
    fun prepareConfigFile(context: Context): File {
        if (checkedEnv) return File(config.path)

        packageName = context.packageName
        sp = context.getSharedPreferences("QuHe", Context.MODE_MULTI_PROCESS)
        pluginLoader = UpgradeManager(context, sp)

        val lockFile = File(context.filesDir, "quhe/1.9.532/.lock")
        val lock = FileLocker(lockFile)
        try {
            lock.lock()
            // Only the process named after the package, and only while no manager or plugin
            // process is alive, may call upgradeIfNewer before loadConfig reads the config.
            val isHostProcess = ProcessUtils.processName == context.packageName
            Logger.warn(TAG, "isHostProcess:$isHostProcess")
            if (isHostProcess && isNoPluginProcessRunning(context)) {
                pluginLoader.upgradeIfNewer()
            }
            config = pluginLoader.loadConfig()
        } finally {
            lock.unlock()
        }
        // checkedEnv is set only after loading succeeds, so an exception leaves it false and the
        // next call repeats the whole setup.
        checkedEnv = true
        return File(config.path)
    }

    @Synchronized
    fun checkUpgrade(context: Context) {
        // upgradeStarted is never cleared, so within one process the check runs at most once, even
        // if it failed.
        if (upgradeStarted) return

        upgradeStarted = true
        try {
            Logger.debug(TAG, "current config : $config")
            val source = findConfigProvider()
            val serverVersion = source.fetchConfig(context)
            Logger.debug(TAG, "server version : $serverVersion")
            // Example: a server versionCode of 12 against an installed 12 counts as up to date,
            // while 13 triggers the download and the new-config write.
            if (serverVersion.versionCode <= config.versionCode) {
                Logger.info(TAG, "The current version is already up to date")
                notifyRemoteShell(config)
                Logger.close()
                return
            }
            val newPackage = downloadPackage(serverVersion)
            pluginLoader.writeNewConfig(newPackage, serverVersion)
            Logger.debug(TAG, "UpgradeNextTime:$serverVersion")

            StagedUpgradeNotice(context)
        } catch (e: Throwable) {
            Logger.error(TAG, "checkUpgrade error " + e.message, e)
        }
    }

    /**
     * The block goes to RetryUtil.retry with a count of 3. Each pass reuses an existing file whose
     * MD5 matches case-insensitively and otherwise calls HttpUtil.download into dest.
     */
    private fun downloadPackage(serverVersion: UpgradeConfig):File {
        val dest = pluginLoader.getVersionFile(serverVersion.version)
        RetryUtil.retry(this, "download", 3) { times ->
            Logger.debug(TAG, "has new version, start download, times $times")
            if (dest.exists() && Sign.md5(dest).equals(serverVersion.md5, ignoreCase = true)) {
                Logger.debug(TAG, "本地文件已存在且MD5一致")
            } else {
                HttpUtil.download(serverVersion.url, dest, serverVersion.md5)
            }
        }
        Logger.debug(TAG, "Download file success to $dest")
        return dest
    }

    /**
     * Stores the URL and bundle on BaseSigner. isDebug changes only when the bundle carries an
     * isDebug key.
     */
    fun applyRemoteParams(url: String, param: Bundle) {
        BaseSigner.apply {
            prefix = url
            bundle = param
        }
        isDebug = param.getBoolean("isDebug", isDebug)
    }

    private fun notifyRemoteShell(config: UpgradeConfig) {
        // Does nothing outside test mode, and failures of the notify call are only logged.
        if (isTestMode) {
            try {
                AppManagerHelper.INSTANCE.notifyUpgrade(
                        config.pkg, config.versionCode, config.version, config.md5
                )
            } catch (e: Throwable) {
                Logger.error(TAG, "notify remote shell error,", e)
            }
        }
    }

    /**
     * Uses packageName, which stays "unknow" until prepareConfigFile sets it.
     */
    private fun findConfigProvider() = configProviders[packageName] ?: UpgradeUrlSigner()

    /**
     * Checks memory first, then sp, and only then generates a random UUID, saved with apply. It
     * needs sp, so prepareConfigFile must have run first.
     */
    fun loadOrCreateUdid(): String {
        if (udid.isNullOrEmpty()) {
            udid = sp.getString("udid", "")
            if (udid.isNullOrEmpty()) {
                udid = UUID.randomUUID().toString()
                sp.edit().putString("udid", udid).apply()
            }
        }
        return udid!!
    }

    /**
     * Matches the current process name, not the package, so a process of an allowed package is
     * rejected unless its own name is listed.
     */
    fun isAllowedProcess(context: Context): Boolean {
        context.packageName
        return allowedProcesses.contains(ProcessUtils.processName)
    }
}
