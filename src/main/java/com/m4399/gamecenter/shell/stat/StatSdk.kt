/*
 * Configures the StatisticsAgent reporting SDK once from Config values and startup settings, then
 * reports fast-play launch events through it. init sets the device id, environment, app identity,
 * UA, version, channel and credentials, and marks configuration complete last.
 * onFastPlayLaunchSuccess does nothing until init has run. It tracks which game ids have launched
 * before in a persisted comma-separated list and sends a game_dist_launch_success event, flagged
 * as a first launch when the game id is new.
 */
package com.m4399.gamecenter.shell.stat

import android.app.Application
import android.os.Bundle
import android.text.TextUtils

import com.framework.config.Config
import com.framework.config.SysConfigKey
import com.framework.utils.XBoxUtils
import com.m4399.framework.BaseApplication
import com.m4399.gamecenter.shell.utils.ObjectSaveUtil
import com.m4399.stat.StatisticsAgent
import com.m4399.stat.StatisticsConfig

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import timber.log.MyLog

object StatSdk {

    private var initialized=false

    fun init(){
        if(initialized){
            return
        }
        val base_udid = Config.getValue(SysConfigKey.UNIQUEID) as String
        // The device id that is sent is derived from UNIQUEID through XBoxUtils.generate, not the
        // raw value.
        StatisticsConfig.setDeviceId(XBoxUtils.generate(base_udid))
        StatisticsConfig.setProtectMode(false)
        val env = Config.getValue(SysConfigKey.HTTP_ENVIRONMENT) as String
        // Online mode is off only for the "t2" and "test" environments; any other value, such as
        // "online", sets it to true.
        StatisticsConfig.setOnline("t2" != env && "test" != env)
        StatisticsConfig.setAppName("4399GameCenter")
        StatisticsConfig.setAppKey(BaseApplication.getApplication(), "com.m4399.gamecenter")
        val deviceModelName = Config.getValue(SysConfigKey.DEVICE_NAME) as String
        StatisticsConfig.setDeviceModel(deviceModelName)
        val appConfig= BaseApplication.getApplication().getStartupConfig()
        StatisticsConfig.setUA(BaseApplication.getApplication().getHttpAgent().getHttpRequestAgent())
        StatisticsConfig.setVersionCode("" + appConfig.versionCode)
        StatisticsConfig.setVersionName(appConfig.versionName)
        val channel = BaseApplication.getApplication().getStartupConfig().channel
        val udid: String = Config.getValue(SysConfigKey.APP_UDID)
        // An empty APP_UDID leaves the SDK's UDID unset.
        if (!TextUtils.isEmpty(udid)) {
            StatisticsConfig.setUDID(udid)
        }
        StatisticsConfig.pauth = Config.getValue(SysConfigKey.AUTH_PAUTH) as String?
        StatisticsConfig.setChannel(channel)
        // Marked complete only after every setting above has been applied.
        StatisticsConfig.setInitComplete(true)
        initialized=true
    }

    fun onFastPlayLaunchSuccess(app: Application, bundle: Bundle?){
        bundle ?: return
        if(!initialized){
            return
        }
        // A missing gameId ends the call without recording or reporting anything; a missing
        // session id or trace becomes an empty string.
        val gameId=bundle.getString("gameId")?:return
        val sessionId=bundle.getString("down_session_id")?:""
        val trace=bundle.getString("down_trace")?:""
        // Worked example: stored "12,34" with gameId "56" gives launchFirst true and stores
        // "12,34,56". gameId "3" is also a first launch, because split compares whole entries.
        val ids=ObjectSaveUtil.getObject("launch_succes_fastplay_gameids") as String?
        val launchFirst = if(ids!=null){
            !ids.split(",").contains(gameId)
        }else{
            true
        }

        if (launchFirst) {
            ObjectSaveUtil.putObject("launch_succes_fastplay_gameids",if(ids==null) gameId else ids+","+gameId)
        }
        // The event is built and sent in a coroutine on MainScope. is_first is added only on a
        // first launch, and type is always 2.
        MainScope().launch {

            val data = HashMap<String, Any>()
            data["game_id"] = gameId
            data["session_id"] = sessionId
            data["package"] = app.packageName
            if(launchFirst){
                data["is_first"] = 1
            }
            data["trace"] = trace
            data["type"] =2
            StatisticsAgent.onEvent(BaseApplication.getApplication(), "game_dist_launch_success", data,true)
            MyLog.d("EventHelper", "eventId:game_dist_launch_success $data")
        }
    }
}
