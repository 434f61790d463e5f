/*
 * Wraps the 4399 MobileAnalytics SDK behind IAnaly4399Stat, so callers can report events, global
 * properties, device ids and A/B test lookups without touching the SDK directly. init must run
 * first. It pre-initializes the SDK under a per-process namespace, starts asynchronous
 * initialization with channel, user and option settings, then pushes oaid, smid, vid and uid from
 * Config. Every later entry point checks isInit, which needs both the local flag and the SDK's own
 * ready state; if that fails, it does nothing or hands back the no-op EmptyABTest and EmptyEventer
 * objects. Event values go by runtime type to the matching SDK overload, and unsupported types are
 * logged or dropped.
 */
package com.m4399.gamecenter.shell.stat

import android.app.Application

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
import com.m4399.framework.BaseApplication
import com.m4399.gamecenter.fastplay.common.FastPlayEnvironment

import org.json.JSONObject

import timber.log.Timber

object Analya4399Shell:IAnaly4399Stat {
    /**
     * Set only at the very end of init(Application). It blocks repeated initialization and is one
     * half of the isInit check.
     */
    private var initialized=false
    const val TAG="EventHelper"

    override fun init() {
        init(BaseApplication.getApplication())
    }

    /**
     * Returns early on repeat calls. A null application falls back to BaseApplication's instance,
     * but the startup config and the process name are always read from BaseApplication.
     */
    fun init(application: Application?) {
        if(initialized){
            return
        }
        val appConfig= BaseApplication.getApplication().getStartupConfig()
        var curProName=AppUtils.getCurProcessName(BaseApplication.getApplication())
        // the main process uses an empty namespace
        curProName=if("com.m4399.gamecenter" ==curProName) "" else curProName
        val app=application?:BaseApplication.getApplication()
        // Pre-initialization takes the namespace computed above, so the main process gets an empty
        // namespace and any other process gets its full process name.
        MobileAnalytics.preInitialize(
            app, curProName
        )
        val user = AnalyticsUser()
        .withVid("")
        val analyticsOptions: AnalyticsOptions =
            getAnalyticsOptions(false)
        val analyticsMedia: AnalyticsMedia = getAnalyticsMedia(appConfig)
        // initializeAsync lets init return before the SDK is ready, so isInit can stay false for a
        // while, and calls made in that window are dropped, not queued.
        MobileAnalytics.Initializer()
            .withMedia(analyticsMedia) //设置渠道信息
            .withUser(user)
            .withOptions(analyticsOptions).initializeAsync()
        MobileAnalytics.put("\$oaid",FastPlayEnvironment.oaid)
        // The Config values are cast to non-null String, so these reads assume each key already
        // holds a value.
        val configSmId = Config.getValue(SysConfigKey.SM_DEVICE_ID) as String
        MobileExternalID.setSmid(configSmId)

        val zxId = Config.getValue(SysConfigKey.APP_UDID) as String
        MobileAnalytics.setVid(zxId)
        val uid = Config.getValue(SysConfigKey.AUTH_USER_ID) as String
        MobileAnalytics.setUid(uid)
        initialized=true

    }

    private fun getAnalyticsMedia(appConfig: IStartupConfig): AnalyticsMedia {
        // A null or empty channel is reported as "unknow"; a channel such as "abc" passes through
        // unchanged.
        val channelID= if (appConfig.channel.isNullOrEmpty()) "unknow" else appConfig.channel
        return AnalyticsMedia()
            .withMediaId("YOUR_MEDIA_ID") //设置渠道信息
            .withChannelId(channelID)
    }


    /**
     * isLog only feeds withDebuggable, and init passes false. The app info pairs
     * FastPlayEnvironment's version name and code with the fixed package name
     * "com.m4399.gamecenter".
     */
    private fun getAnalyticsOptions(isLog: Boolean): AnalyticsOptions {
        val options = AnalyticsOptions()
            .withDebuggable(isLog)
            .withAutoTrace(false)
            .withABTest(true)
            .withAutoViewStat(true)
            .withNetworkRetryCount(3)
            .withFlushInterval(500)
            .withFlushSize(2)
            .withMiit(true)
            .withCustomMiitMdid(true)
            .withHeartbeat(false)
            .withVerifyVid(false)
        AppUtils.getCurProcessName(BaseApplication.getApplication())
        options.withState(FastPlayEnvironment.sdkAnalyticsExt)
        options.withAppInfo(
            AnalyticsAppInfo(
                FastPlayEnvironment.versionName,
                FastPlayEnvironment.versionCode,
                "com.m4399.gamecenter"
            )
        )
        return options
    }

    /**
     * True only after init finished locally and the SDK also reports itself initialized.
     */
    private fun isInit():Boolean{
        return initialized &&MobileAnalytics.isInited()
    }

    override fun onEvent(
        eventId: String,
        eventData: Map<String, Any?>?
    ) {
        if(!isInit()){
            return
        }
        // Events reach the SDK only when the startup config's isOpenUmeng flag is on; the verbose
        // log below runs either way.
        if (BaseApplication.getApplication().getStartupConfig().isOpenUmeng) {
            // If maker returns null, ?: return leaves onEvent entirely, so the verbose log below
            // is skipped as well.
            val event: MobileEvent = MobileEvent.maker(eventId)?:return
            eventData?.forEach {
                // Null values and unsupported types such as a List are not sent; each one only
                // produces an error log naming the event and key.
                when(it.value){
                    is String -> event.property(it.key,it.value as String)
                    is Float ->event.property(it.key,it.value as Float)
                    is Long ->event.property(it.key,it.value as Long)
                    is Double ->event.property(it.key,it.value as Double)
                    is Int ->event.property(it.key,it.value as Int)
                    is Boolean ->event.property(it.key,it.value as Boolean)
                    else ->Timber.tag(TAG).e("eventId:$eventId key:${it.key} value is Illegal")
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

    fun putGlobalProperty(key:String,value: Any){
        if(!isInit()){
            return
        }
        // handle marks the four external-id keys. Those go to MobileExternalID and stop here, and
        // every other key becomes a global SDK property.
        var handle=true
        when(key){
            "smid"->{
                // Keys are matched case-sensitively, so "SMID" falls through to the
                // global-property branch.
                MobileExternalID.setSmid(value as String)
            }
            "umid"->{
                MobileExternalID.setUmid(value as String)
            }
            "zxid"->{
                MobileExternalID.setZxid(value as String)
            }
            "zxappaid"->{
                MobileExternalID.setZxappaid(value as String)
            }
            else->{handle=false}
        }
        Timber.tag("4399Analy").d("$key=$value")
        if (handle) {
            return
        }

        // Values of any type not listed here are dropped, with only the debug line above recording
        // them.
        when (value) {
            is String -> MobileAnalytics.put(key, value)
            is Float -> MobileAnalytics.put(key, value)
            is Double -> MobileAnalytics.put(key, value)
            is Long -> MobileAnalytics.put(key, value)
            is Int -> MobileAnalytics.put(key, value)
            is Boolean -> MobileAnalytics.put(key, value)
        }
    }

    /**
     * Forwards the MIIT device ids as one AnalyticsMiitMdid; oaid and vaid may be null, aaid may
     * not.
     */
    fun setMiitIds(isSupport:Boolean,oaid:String?,vaid:String?,aaid:String){
        if(!isInit()){
            return
        }
        MobileAnalytics.setAnalyticsMiitMdid(AnalyticsMiitMdid(isSupport,oaid,vaid,aaid))
    }

    fun setUid(uid:String){
        if(!isInit()){
            return
        }
        if (MobileAnalytics.isInited()) {
            MobileAnalytics.setUid(uid)
        }
    }

    fun setUdid(udid:String){
        if(!isInit()){
            return
        }
        if (MobileAnalytics.isInited()) {
            MobileAnalytics.setVid(udid)
        }
    }

    /**
     * Before initialization, callers get EmptyABTest, which just echoes back the default value
     * they pass in.
     */
    fun abTest():IABTest{
        if(!isInit()){
            return EmptyABTest()
        }
        return object :IABTest{
            override fun <T> fastFetchABTest(key: String, result: T, timeOut: Int,callBack:(T)->Unit) {
                // The caller's callback fires only for a non-null SDK result, so a null result
                // means the callback is never called.
                MobileABTest.fastFetchABTest(key, result, timeOut) {
                    if(it!=null){
                        callBack(it)
                    }
                }
            }

            override fun <T> fetchCacheABTest(key: String, result: T): T {
               return MobileABTest.fetchCacheABTest(key,result)
            }

            /**
             * Returns the SDK's through data for the requested keys as a single String.
             */
            override fun getBasicInfo(keys: List<String>): String {
            return     MobileAnalytics.getThroughData(keys)
            }
        }
    }

    interface IABTest{
        fun <T> fastFetchABTest(key: String, result: T,timeOut:Int, callBack:(T)->Unit)
        fun <T> fetchCacheABTest(key: String, result: T):T
        fun getBasicInfo(keys:List<String>):String
    }

    private class EmptyABTest:IABTest{
        override fun <T> fastFetchABTest(
            key: String,
            result: T,
            timeOut: Int,
            callBack: (T) -> Unit
        ) {
            // Invokes the callback at once, on the calling thread, with the caller's default,
            // ignoring the key and the timeout.
            callBack.invoke(result)
        }

        override fun <T> fetchCacheABTest(key: String, result: T): T {
            return result
        }

        override fun getBasicInfo(keys: List<String>): String {
            return ""
        }

    }

    /**
     * An uninitialized SDK or a null or empty eventId yields EmptyEventer, whose methods do
     * nothing.
     */
    override fun obtainEventer(eventId: String?): IEventer {
        if(!isInit()||eventId.isNullOrEmpty()){
            return EmptyEventer()
        }
        val event = if(eventId.isNullOrEmpty()){
            MobileEvent.viewMaker()
        }else{
            MobileEvent.maker(eventId)
        }
        return object :IEventer{
            override fun title(title: String): IEventer {
                event.title(title)
                return this
            }

            /**
             * Uses the same type dispatch as onEvent, plus JSONObject. Other types are ignored
             * silently, and the builder is returned so calls can be chained.
             */
            override fun property(key: String, value: Any): IEventer {
                when(value){
                    is String -> event.property(key,value)
                    is Float ->event.property(key,value)
                    is Long ->event.property(key,value)
                    is Double ->event.property(key,value)
                    is Int ->event.property(key,value)
                    is Boolean ->event.property(key,value)
                    is JSONObject ->event.property(key,value)
                }
                return this
            }

            override fun commit() {
              event.commit()
            }

        }

    }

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
}
