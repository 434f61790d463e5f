/*
 * Wraps the MobileAnalytics SDK behind the IAnaly4399Stat contract, so callers can report events,
 * global properties, ids and A/B test lookups without touching the SDK. init must run first. It
 * pre-initializes the SDK with a process name, builds media and options, and starts async
 * initialization. It then pushes device and external ids and, in a non-main process, registers a
 * receiver that relays stat events sent to a pid-specific action. initDone, set at the end of
 * init, is the flag that isInit checks: before it is set, onEvent, putGlobalProperty, setUid and
 * setUdid do nothing, and abTest and obtainEventer return no-op objects.
 */
package com.m4399.gamecenter.sdks.Anayla4399

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Process
import android.text.TextUtils

import androidx.annotation.Keep

import cn.m4399.analy.api.AnalyticsAppInfo
import cn.m4399.analy.api.AnalyticsMedia
import cn.m4399.analy.api.AnalyticsMiitMdid
import cn.m4399.analy.api.AnalyticsOptions
import cn.m4399.analy.api.AnalyticsUser
import cn.m4399.analy.api.MobileABTest
import cn.m4399.analy.api.MobileAnalytics
import cn.m4399.analy.api.MobileEvent
import cn.m4399.analy.api.MobileExternalID

import com.framework.config.Config
import com.framework.config.SysConfigKey
import com.framework.swapper.interfaces.IStartupConfig
import com.framework.utils.AppUtils
import com.framework.utils.BundleUtils
import com.m4399.framework.BaseApplication
import com.m4399.gamecenter.app.config.AppConfigKey

import org.json.JSONObject

import timber.log.MyLog
import timber.log.Timber

/**
 * 4399数据分析 统一SDK 封装壳子
 */
@Keep
object Analya4399Shell : IAnaly4399Stat {
    /**
     * Becomes true only as the last step of init; if init throws partway, it stays false and every
     * isInit-gated method stays a no-op.
     */
    private var initDone = false
    const val TAG = "EventHelper"

    /**
     * A/B test access handed out by abTest; `result` is the caller's default value for the key.
     */
    @Keep
    interface IABTest {
        fun <T> fastFetchABTest(
            key: String,
            result: T,
            timeOut: Int,
            callBack: (T) -> Unit
        )

        fun getBasicInfo(keys: MutableList<String>): String

        fun <T> fetchCacheABTest(
            key: String,
            result: T
        ): T
    }

    /**
     * Returned before init completes: every lookup yields the caller's default, so callers need no
     * init check of their own.
     */
    private class EmptyABTest : IABTest {
        override fun <T> fastFetchABTest(
            key: String,
            result: T,
            timeOut: Int,
            callBack: (T) -> Unit
        ) {
            // Calls back synchronously with the default, whereas the live implementation waits on
            // the SDK.
            callBack.invoke(result)
        }

        override fun <T> fetchCacheABTest(key: String, result: T): T {
            return result
        }

        override fun getBasicInfo(keys: MutableList<String>): String {
            return ""
        }
    }

    /**
     * Returned when the shell is not initialized or the event id is empty; chained calls still
     * work and commit sends nothing.
     */
    private class EmptyEventer : IEventer {
        override fun title(title: String): IEventer {
            return this
        }

        override fun property(key: String, value: Any): IEventer {
            return this
        }

        override fun commit() {

        }
    }



    /**
     * 初始化
     */
    @Throws(ClassNotFoundException::class)
    override fun init() {
        // Passes the global application, so the non-main branch of init also registers the relay
        // receiver.
        init(BaseApplication.getApplication())

    }

    @Throws(ClassNotFoundException::class)
    fun init(
        application: Application?
    ) {
        // enable() returns true in the code shown, so this guard does not stop init.
        if (!enable()) {
            return
        }
        val config = BaseApplication.getApplication().startupConfig
        val hostContext = application ?: BaseApplication.getApplication()
        val curProcessName = AppUtils.getCurProcessName(BaseApplication.getApplication())
        // The main process passes an empty process name to preInitialize; any other process passes
        // its full name, e.g. a process named com.m4399.gamecenter:other passes that whole string.
        val isMainProcess = curProcessName == "com.m4399.gamecenter"
        val procName =
            curProcessName.let { name ->
                when {
                    isMainProcess -> ""
                    else -> name
                }
            }
        MobileAnalytics.preInitialize(hostContext, procName)

        // Starts with an empty vid; the real vid comes later from setVid in a non-main process or
        // from setUdid.
        val defUser = AnalyticsUser().withVid("")
        //初始化
        val options = getAnalyticsOptions(debuggable = false)
        val media = getAnalyticsMedia(config)
        // Supplies source_trace through a callback that reads the trace extra from the current
        // activity's intent, giving an empty string when there is no current activity.
        MobileAnalytics.late("source_trace", true) { _ ->
            val curActivity = BaseApplication.getApplication().curActivity
            if (curActivity == null) "" else BundleUtils.getString(curActivity.intent, "intent.extra.activity.trace")
        }
        // initializeAsync can return before the SDK is ready, which is why setUid and setUdid also
        // check MobileAnalytics.isInited.
        MobileAnalytics.Initializer()
            .withMedia(media)
            .withUser(defUser)
            .withOptions(options)
            .initializeAsync()

        //加载外部透传数据
        val oaid = Config.getValue(AppConfigKey.OAID) as String
        MobileAnalytics.put(
            "\$oaid", oaid
        )
        // Uses a safe cast, so a missing or non-string bdvid is sent as an empty string rather
        // than throwing.
        MobileAnalytics.put(
            "\$bdvid", config.getExtraInfo("bdvid") as? String ?: ""
        )
        // Only non-main processes push the external ids, uid and vid here and register the relay;
        // the main process relies on later calls to setUid, setUdid and putGlobalProperty.
        if (!isMainProcess) {
            //游戏宝盒才需要的数据
            val zxid = Config.getValue(AppConfigKey.ZX_ZID) as String
            MobileExternalID.setZxid(zxid);
            val zxaid = Config.getValue(AppConfigKey.ZX_AID) as String
            MobileExternalID.setZxappaid(zxaid)
            val umid = Config.getValue(AppConfigKey.UMID) as String
            MobileExternalID.setUmid(umid)
            val smid = Config.getValue(SysConfigKey.SM_DEVICE_ID) as String
            MobileExternalID.setSmid(smid)
            val udid = Config.getValue(SysConfigKey.APP_UDID) as String
            MobileAnalytics.setVid(udid)
            val uid = Config.getValue(SysConfigKey.AUTH_USER_ID) as String
            MobileAnalytics.setUid(uid)

            // Registers only when a caller supplied an application; a null argument skips the
            // relay even though hostContext falls back.
            application?.let {
                registerStatBoradcast(it)
            }
        }

        initDone = true

    }

    /**
     * A null or empty channel falls back to "unknow".
     */
    private fun getAnalyticsMedia(config: IStartupConfig): AnalyticsMedia {
        val channel = config.channel
        return AnalyticsMedia()
            .withMediaId("media-eb40cb50d15a49a9")
            .withChannelId(channel.takeIf { it.isNullOrEmpty().not() } ?: "unknow")
    }

    /**
     * The declared exception comes from the Class.forName lookup in the main-process branch.
     */
    @Throws(ClassNotFoundException::class)
    private fun getAnalyticsOptions(debuggable: Boolean): AnalyticsOptions {
        val options = AnalyticsOptions()
            .withDebuggable(debuggable)
            .withAutoTrace(false)   //不使用sdk的自动埋点方式
            .withABTest(true)
            .withAutoViewStat(true)
            .withNetworkRetryCount(3)
            .withFlushInterval(500)
            .withFlushSize(2)
            .withMiit(true)
            .withCustomMiitMdid(true)
            .withHeartbeat(false)
            .withVerifyVid(false)
        // Repeats init's process test: a non-main process takes its state string from
        // BOX_SDK_ANALYTICS and its app info from the box version name and code under the main
        // package name.
        if (AppUtils.getCurProcessName(BaseApplication.getApplication())!="com.m4399.gamecenter")
        {
            //游戏宝盒类型，需要设置外部数据
            val boxsdkAna: String = Config.getValue(AppConfigKey.BOX_SDK_ANALYTICS)
            options.withState(
                boxsdkAna)
            val versionname: String = Config.getValue(AppConfigKey.BOX_VERSION_NAME);
            val versioncode: String = Config.getValue(AppConfigKey.BOX_VERSION_CODE);
            options.withAppInfo(AnalyticsAppInfo(versionname, versioncode,"com.m4399.gamecenter"));

        }else {
            BaseApplication.getApplication().startupConfig.let {
                if (it.releaseMode == 2) {
                    // Only in the main process with releaseMode 2; Class.forName throws
                    // ClassNotFoundException when the class is absent, and that exception leaves
                    // init before initDone is set.
                    Class.forName("com.m4399.gamecenter.controllers.splash.SplashActivity").let {
                        if (it != null) {
                            options.withDialogContextClass(it)
                        }
                    }
                }
            }
        }
        return options
    }



    private fun registerStatBoradcast(application: Application) {
        // The action ends with this process's pid, so only broadcasts aimed at this process
        // arrive; for pid 1234 it is "local.stat.event.action1234".
        val cation = "local.stat.event.action" + Process.myPid()
        val intentFilter = IntentFilter(cation)
        application.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A broadcast without event_id is ignored; immediate_send defaults to false.
                intent?.extras?.getString("event_id")?.let { mEventId ->
                    val mStateSdk = intent?.extras?.getString("stat_sdk") ?: ""
                    val mIsImmediate = intent?.extras?.getBoolean("immediate_send", false)
                    var mKvDataBundle = intent?.extras?.getBundle("kv_data")
                    // Copies every key of kv_data into a map; a missing bundle gives an empty map,
                    // never null.
                    var mKvDataMap = HashMap<String, Any?>().apply {
                        mKvDataBundle?.let {
                            for (key in it.keySet())
                                put(key, it.get(key))
                        }
                    }
                    // "4399_stat" goes to the app's statEvent logger with the immediate flag; any
                    // other value, including a missing one, goes to onEvent.
                    when (mStateSdk) {
                        "4399_stat" -> {
                            BaseApplication.getApplication().statEvent
                                .onEventLog(mEventId, mKvDataMap, mIsImmediate ?: false)
                        }
                        else -> {
                            onEvent(mEventId, mKvDataMap)
                        }
                    }
                }
            }
        }, intentFilter)
    }

    /**
     * Returns an empty string until init has completed.
     */
    fun getState(): String {
        if (isInit()) {
            return MobileAnalytics.getState()
        }
        return ""
    }


    private fun isInit(): Boolean {
        if (!enable()) {
            return false
        }
        return initDone
    }

    override fun onEvent(eventId: String, eventData: Map<String, Any?>?) {
        if (!isInit()) {
            return
        }
        // An SDK event is built only when isOpenUmeng is set; the verbose log below runs either
        // way, unless maker returns null.
        if (BaseApplication.getApplication().startupConfig.isOpenUmeng) {
            val event = MobileEvent.maker(eventId) ?: return
            eventData?.let {
                for (key in it.keys) {
                    val value = it[key]
                    // Values of other types, null included, are logged and skipped, and the event
                    // is still committed with the remaining properties.
                    when (value) {
                        is String ->
                            event.property(key, value)

                        is Long -> event.property(key, value)

                        is Float -> event.property(key, value)

                        is Int -> event.property(key, value)

                        is Double -> event.property(key, value)

                        is Boolean -> event.property(key, value)

                        else -> {
                            Timber.tag(TAG).e(
                                "eventId:$eventId key:$key value is Illegal"
                            );
                        }
                    }
                }
            }
            event.commit()
        }
        if (eventData != null) {
            Timber.tag(TAG).v("$eventId $eventData")
        } else {
            Timber.tag(TAG).v(eventId)
        }
    }

    fun putGlobalProperty(key: String, value: Any) {
        if (!isInit()) {
            return
        }
        var hasSet = false
        // These four keys become external ids through a hard cast, so a non-String value throws
        // ClassCastException; e.g. ("umid", "x") sets the id and returns before the put.
        when (key) {
            "umid" -> {
                MobileExternalID.setUmid(value as String)
                hasSet = true
            }
            "smid" -> {
                MobileExternalID.setSmid(value as String)
                hasSet = true
            }
            "zxappaid" -> {
                MobileExternalID.setZxappaid(value as String)
                hasSet = true
            }
            "zxid" -> {
                MobileExternalID.setZxid(value as String)
                hasSet = true
            }


        }

        Timber.tag("4399Analy").d("$key=$value")
        if (hasSet) return
        // Other keys are stored by type, e.g. ("level", 3) is put as an Int; values of unlisted
        // types are logged above but never stored.
        when (value) {
            is String ->
                MobileAnalytics.put(key, value)

            is Float ->
                MobileAnalytics.put(key, value)

            is Double ->
                MobileAnalytics.put(key, value)

            is Long ->
                MobileAnalytics.put(key, value)

            is Int ->
                MobileAnalytics.put(key, value)

            is Boolean ->
                MobileAnalytics.put(key, value)


        }

    }

    fun setMiitIds(isSupport: Boolean, oaid: String?, vaid: String?, aaid: String) {
        // Checks only enable(), not initDone, so ids can be handed to the SDK before init runs.
        if (!enable()) return
        MyLog.d("Analya4399", "setMittids oaid:$oaid")
        MobileAnalytics.setAnalyticsMiitMdid(AnalyticsMiitMdid(isSupport, oaid, vaid, aaid))
    }

    fun setUid(uid: String) {
        if (!isInit()) {
            return
        }
        //这里防止sdk未初始化
        if (MobileAnalytics.isInited()) {
            MobileAnalytics.setUid(uid)
        }

    }

    fun setUdid(udid: String) {
        if (!isInit()) {
            return
        }
        // Same double gate as setUid; a vid set too early is dropped, not queued.
        if (MobileAnalytics.isInited()) {
            MobileAnalytics.setVid(udid)
        }

    }

    fun abTest(): IABTest {
        if (!isInit()) {
            return EmptyABTest()
        }
        return object : IABTest {
            override fun <T> fastFetchABTest(key: String, result: T, timeOut: Int, callBack: (T) -> Unit) {
                // The SDK result reaches callBack only when it is non-null; a null result means
                // the caller is never called back.
                MobileABTest.fastFetchABTest(key, result, timeOut) {
                    it?.let {
                        callBack.invoke(it)
                    }
                }
            }

            override fun getBasicInfo(keys: MutableList<String>): String {
                return MobileAnalytics.getThroughData(keys)
            }

            override fun <T> fetchCacheABTest(key: String, result: T): T {
                return MobileABTest.fetchCacheABTest(key, result)
            }

        }
    }

    private fun enable(): Boolean {
        return true

    }

    /**
     * The caller must commit the returned eventer, or nothing is sent.
     */
    override fun obtainEventer(eventId: String?): IEventer {
        if (!isInit()) {
            return EmptyEventer()
        }
        // A null or empty id returns the no-op eventer, so the line below always calls
        // MobileEvent.maker.
        if (TextUtils.isEmpty(eventId)) {
            return EmptyEventer()
        }
        val eventer =
            if (TextUtils.isEmpty(eventId)) MobileEvent.viewMaker() else MobileEvent.maker(eventId!!)
        // Safe calls make every method a no-op when maker returned null.
        return object : IEventer {
            override fun title(title: String): IEventer {
                eventer?.title(title)
                return this
            }

            override fun property(key: String, value: Any): IEventer {
                // Unlike onEvent, a JSONObject is accepted here; other types are silently ignored.
                when (value) {
                    is String ->
                        eventer?.property(key, value)

                    is Float -> eventer?.property(key, value)

                    is Long -> eventer?.property(key, value)

                    is Double -> eventer?.property(key, value)

                    is Int -> eventer?.property(key, value)

                    is Boolean -> eventer?.property(key, value)

                    is JSONObject -> eventer?.property(key, value)

                }
                return this
            }

            override fun commit() {
                eventer?.commit()
            }


        }
    }

}
