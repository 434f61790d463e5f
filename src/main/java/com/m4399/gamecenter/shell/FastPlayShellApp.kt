/*
 * Android application class for the shell process. It sets up AppManagerHelper in HOST mode when
 * the base context is attached, and finishes that setup at the end of onCreate. In between,
 * onCreate reads the installed game center's versionCode and registers a permission-guarded
 * command receiver. When the process is detected as V_GAME, onCreate also registers AppManager
 * callbacks that wire statistics, broadcast receivers, activity lifecycle callbacks and a command
 * service into the guest application. The getters at the end hand the base class fixed
 * configuration objects.
 */
package com.m4399.gamecenter.shell

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle

import com.framework.config.Config
import com.framework.config.SysConfigKey
import com.framework.service2.ServiceRegistry
import com.framework.swapper.ApplicationSwapper
import com.framework.swapper.interfaces.IHttpUserAgent
import com.framework.swapper.interfaces.IServerHostManager
import com.framework.swapper.interfaces.IStartupConfig
import com.framework.swapper.interfaces.IStatEvent
import com.framework.utils.AppUtils
import com.framework.utils.BundleUtils
import com.framework.utils.CA
import com.framework.utils.JSONUtils
import com.m4399.framework.BaseApplication
import com.m4399.gamecenter.fastplay.common.FastPlayAppLifecycle
import com.m4399.gamecenter.fastplay.common.antiaddiction.FastPlayAntiAddictionManager
import com.m4399.gamecenter.fastplay.common.base.EventHelper
import com.m4399.gamecenter.fastplay.common.base.IEventHelper
import com.m4399.gamecenter.fastplay.common.shortcut.GameShortcutMgr
import com.m4399.gamecenter.fastplay.common.stat.PlayTimeStatClient
import com.m4399.gamecenter.fastplay.common.utils.RouterUtils
import com.m4399.gamecenter.fastplay.common.vapp.ProcessType
import com.m4399.gamecenter.service.CommonService
import com.m4399.gamecenter.service.CommonServiceMgr
import com.m4399.gamecenter.shell.app.GameCenterHttpAgent
import com.m4399.gamecenter.shell.app.ServerHostManager
import com.m4399.gamecenter.shell.app.ShellActivityLifecycle
import com.m4399.gamecenter.shell.app.StartupConfig
import com.m4399.gamecenter.shell.app.StatEvent
import com.m4399.gamecenter.shell.broadcast.EnvironmentBroadcastReceiver
import com.m4399.gamecenter.shell.stat.Analya4399Shell
import com.m4399.gamecenter.shell.stat.StatSdk
import com.m4399.gamecenter.shell.utils.EnvironmentHelper
import com.m4399.stat.StatisticsAgent
import com.pm.api.AppManager
import com.pm.api.AppManagerHelper
import com.pm.api.core.AppCallback

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.MyLog

/**
 * Assigned in both attachBaseContext and onCreate; reading it before attachBaseContext runs throws
 * UninitializedPropertyAccessException.
 */
lateinit var app: FastPlayShellApp

class FastPlayShellApp : BaseApplication() {

    companion object {
        /**
         * Exposed to Java as a static field; it stays 0 if the package lookup in onCreate fails.
         */
        @JvmField
        var HOST_VERSION_CODE = 0
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Assigned before AppManagerHelper is attached, so code reached from the attach call can
        // already read app.
        app = this

        // Attaches with this app's own package name and HOST mode; both nullable arguments are
        // passed as null.
        AppManagerHelper.INSTANCE.attachBaseContext(
            this,
            null,
            packageName,
            null,
            AppManager.Mode.HOST
        )
        // getDrawable can return null, in which case no preview drawable is set.
        this.getDrawable(R.drawable.m4399_xml_splash_window_bg)?.let {
            AppManagerHelper.INSTANCE.setPreviewDrawable(it)
        }
    }

    override fun onCreate() {
        // Assigned before super.onCreate, so base-class initialization can already read app.
        app = this
        super.onCreate()

        // 获取盒子 versionCode
        try {
            // getPackageInfo throws when that package is not installed; the catch swallows it and
            // the value stays 0.
            HOST_VERSION_CODE = packageManager.getPackageInfo("com.m4399.gamecenter", 0).versionCode
        } catch (ignore: Exception) {

        }

        val filter = IntentFilter()
        filter.addAction("com.m4399.gamecenter.shell.BroadcastReceiver.Cmd")
        // Only senders holding the given permission can deliver this action; the null handler
        // means onReceive runs on the main thread.
        this.registerReceiver(ShellBroadcastReceiver(), filter, "com.m4399.gamecenter.signature", null)
        ApplicationSwapper.getInstance().register(this)

        val processType = ProcessType.detect(this)
        val processName = AppUtils.getCurProcessName(this)
        if (processType == ProcessType.V_GAME) {
            // The shortcut and anti-addiction callbacks are skipped when the uninstall dialog is
            // needed, but the anonymous callback below is registered either way.
            if (!ShellActivityLifecycle.isNeedShowUnInstallDialog()) {
                AppManagerHelper.INSTANCE.registerAppCallback(GameShortcutMgr.GameShortcutMgr(this))
                // Set before the manager is registered as a callback, so processName is already in
                // place when the manager is invoked.
                FastPlayAntiAddictionManager.processName = processName
                AppManagerHelper.INSTANCE.registerAppCallback(FastPlayAntiAddictionManager)
            }

            AppManagerHelper.INSTANCE.registerAppCallback(object : AppCallback {
                override fun beforeApplicationCreate(
                    packageName: String,
                    processName: String,
                    application: Application
                ) {
                    super.beforeApplicationCreate(packageName, processName, application)
                    // The box environment is set up first, before the UDID, Analya4399Shell and
                    // StatSdk steps below.
                    EnvironmentHelper.initBoxEnvironment("shell beforeApplicationCreate")
                    try {
                        // A null or non-String config value makes the cast throw; the Throwable is
                        // caught, so the UDID is not set but startup continues.
                        AppManagerHelper.INSTANCE.setUdId(Config.getValue(SysConfigKey.APP_UDID) as String)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    Analya4399Shell.init(application)

                    StatSdk.init()
                    StatSdk.onFastPlayLaunchSuccess(application, AppManagerHelper.INSTANCE.getStartParam())

                    // EventHelper calls are routed here: onEvent goes to Analya4399Shell, and
                    // onStat goes to StatisticsAgent, which takes isImmediate as its last
                    // argument.
                    EventHelper.realImpl = object : IEventHelper {
                        override fun onEvent(eventId: String, map: Map<String, Any>?) {
                            Analya4399Shell.onEvent(eventId, map)
                        }

                        override fun onStat(
                            context: Context,
                            eventId: String,
                            isImmediate: Boolean,
                            map: Map<String, Any>?
                        ) {
                            StatisticsAgent.onEvent(context, eventId, map, isImmediate)
                        }
                    }
                }

                override fun afterApplicationCreate(
                    packageName: String,
                    processName: String,
                    application: Application
                ) {
                    super.afterApplicationCreate(packageName, processName, application)
                    val filter = IntentFilter()
                    filter.addAction("com.m4399.gamecenter.action.game.box.to.fast.play")
                    // Registered on the guest application, only after that application has been
                    // created.
                    application.registerReceiver(EnvironmentBroadcastReceiver(), filter)
                }

                override fun callActivityOnCreate(activity: Activity) {
                    super.callActivityOnCreate(activity)
                    // Unregistering first keeps a single entry in the lifecycle list, even though
                    // this hook runs on every activity creation.
                    activity.application.unregisterActivityLifecycleCallbacks(FastPlayAppLifecycle)
                    activity.application.registerActivityLifecycleCallbacks(FastPlayAppLifecycle)
                    // Called on every activity creation, not only the first.
                    PlayTimeStatClient.start()
                    // Same unregister-then-register pattern as above, for the shell lifecycle.
                    activity.application.unregisterActivityLifecycleCallbacks(ShellActivityLifecycle)
                    activity.application.registerActivityLifecycleCallbacks(ShellActivityLifecycle)

                    // If the registry yields no CommonServiceMgr, the method returns here and no
                    // service is registered.
                    val service = ServiceRegistry.get(
                        activity.application,
                        CommonServiceMgr::class.java
                    ).takeIf {
                        it != null
                    } ?: return

                    service.registerService("router_shortcut_client_minigame", object :
                        CommonService {
                        override fun exec(cmd: String?): Any? {
                            // Delegates to the two-argument form with a null Bundle.
                            return exec(cmd, null)
                        }

                        override fun exec(cmd: String?, argv: Bundle?): Any? {
                            MyLog.d("cloud_game_anti") { "cmd: $cmd, argv:${argv?.keySet()}" }
                            // This is the only command answered synchronously; every other command
                            // returns null.
                            if (cmd == "isClientForeground") {
                                return ShellActivityLifecycle.miniGameForeground
                            }
                            // For other commands, a main-thread coroutine is launched; only
                            // openRouterInClient does anything inside it, and the caller gets null
                            // before that work runs.
                            GlobalScope.launch(Dispatchers.Main) {
                                if (cmd == "openRouterInClient") {
                                    // The router JSON is read as a string from the Bundle key
                                    // "router".
                                    val routerObject = JSONUtils.parseJSONObjectFromString(
                                        BundleUtils.getString(
                                            argv,
                                            "router"
                                        )
                                    )
                                    // Opens the router target from the activity returned by
                                    // CA.getActivity().
                                    RouterUtils.openActivityByRouter(
                                        CA.getActivity(),
                                        routerObject,
                                        false
                                    )
                                }
                            }
                            return null
                        }

                        // This variant only logs; the callback is never invoked.
                        override fun exec(cmd: String?, argv: Bundle?, callback: CommonService.CommonCallBack?) {
                            MyLog.d("cloud_game_anti") { "cmd: $cmd, argv:${argv?.keySet()}" }
                        }
                    })
                }
            })
        }
        // Runs in every process type, after all V_GAME callbacks above have been registered.
        AppManagerHelper.INSTANCE.onCreate(this)
        MyLog.d(
            "fast_game_anti",
            "FastPlayShellApp onCreate isVGame = ${processType == ProcessType.V_GAME}  processName = $processName packageName = ${this.packageName}"
        )
    }

    /**
     * Each of the four getters below returns a fixed object or the ServerHostManager singleton,
     * instead of building a new instance per call.
     */
    override fun getStartupConfig(): IStartupConfig = StartupConfig

    override fun getServerHostManager(): IServerHostManager = ServerHostManager.getInstance()

    override fun getHttpAgent(): IHttpUserAgent = GameCenterHttpAgent

    override fun getStatEvent(): IStatEvent = StatEvent

    /**
     * Returns a constant relative name rather than an absolute path.
     */
    override fun getRootPath() = "4399Game"
}
