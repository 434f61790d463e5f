/*
 * Copies a start environment into the local config store so this process runs with the same
 * identity, login, API and header settings as the host that launched it. initBoxEnvironment reads
 * the serialized environment from the start parameters and has FastPlayEnvironment parse it. It
 * then feeds the parsed crypto config to the network token manager and writes each field into
 * Config through updateEnvSpValue. Finally it hands the stored UDID to AppManagerHelper.
 * updateEnvSpValue writes only when the incoming value differs from the stored one, and it logs
 * and swallows its own failures so that one bad key does not stop the rest.
 */
package com.m4399.gamecenter.shell.utils

import android.text.TextUtils

import com.framework.config.Config
import com.framework.config.ConfigValueType
import com.framework.config.ISysConfigKey
import com.framework.config.SysConfigKey
import com.m4399.framework.BaseApplication
import com.m4399.gamecenter.app.config.AppConfigKey
import com.m4399.gamecenter.fastplay.common.CommonConfigKey
import com.m4399.gamecenter.fastplay.common.FastPlayEnvironment
import com.m4399.gamecenter.fastplay.common.httpcrypt.NetworkTokenFastPlayMgr
import com.pm.api.AppManagerHelper

import timber.log.MyLog

object EnvironmentHelper {

    fun initBoxEnvironment(fromKey: String) {
        // A null startParam and a missing "fast_play_env" entry both become an empty string
        // through orEmpty, so both take the missing-data branch below.
        val envJsonString: String = AppManagerHelper.INSTANCE.startParam?.getString("fast_play_env").orEmpty()
        if (TextUtils.isEmpty(envJsonString)) {
            // Outside releaseMode 2 a missing environment returns quietly and leaves every stored
            // config value as it was.
            val releaseMode = BaseApplication.getApplication().startupConfig.releaseMode
            // 正式发布模式下缺少环境数据时直接抛出异常
            if (releaseMode == 2) {
                throw java.lang.RuntimeException("$fromKey initBoxEnvironment 环境数据fast_play_env缺失")
            }
            return
        }
        MyLog.d("fast_game_anti", "$fromKey initBoxEnvironment packName = ${BaseApplication.getApplication().packageName}")
        // Parsing must come first, because every FastPlayEnvironment field read below,
        // httpCryptConfig included, is filled by this call.
        FastPlayEnvironment.jsonConvertData(envJsonString)
        // 主动做config的赋值和网络的token的重新赋值
        NetworkTokenFastPlayMgr.setUpConfig(FastPlayEnvironment.httpCryptConfig)
        updateEnvSpValue(SysConfigKey.UNIQUEID, FastPlayEnvironment.deviceId)
        updateEnvSpValue(SysConfigKey.HTTP_ENVIRONMENT, FastPlayEnvironment.apiEnv)
        updateEnvSpValue(SysConfigKey.APP_UDID, FastPlayEnvironment.udid)
        updateEnvSpValue(SysConfigKey.AUTH_USER_ID, FastPlayEnvironment.uid)
        updateEnvSpValue(SysConfigKey.AUTH_LOGIN_TOKEN, FastPlayEnvironment.loginUserToken)
        updateEnvSpValue(SysConfigKey.AUTH_PAUTH, FastPlayEnvironment.loginUserPAuth)
        updateEnvSpValue(SysConfigKey.AUTH_LOGIN_CODE, FastPlayEnvironment.loginUserCode)
        updateEnvSpValue(SysConfigKey.UNIQUEID, FastPlayEnvironment.deviceId)
        updateEnvSpValue(SysConfigKey.HTTP_ENVIRONMENT, FastPlayEnvironment.apiEnv)
        updateEnvSpValue(SysConfigKey.SETTING_HTTPS_TOGGLE, FastPlayEnvironment.isCloseHttps)
        updateEnvSpValue(SysConfigKey.APP_UDID, FastPlayEnvironment.udid)
        updateEnvSpValue(SysConfigKey.SM_DEVICE_ID, FastPlayEnvironment.smDeviceId)
        updateEnvSpValue(SysConfigKey.AUTH_USER_ID, FastPlayEnvironment.uid)
        updateEnvSpValue(SysConfigKey.USER_LAUNCHER_AREA, FastPlayEnvironment.launcherArea)
        updateEnvSpValue(SysConfigKey.IS_PREVIEW_MODE, FastPlayEnvironment.isPreviewModel)
        updateEnvSpValue(AppConfigKey.SETTING_IS_ALTERNATE, FastPlayEnvironment.isAlternate)
        updateEnvSpValue(AppConfigKey.APP_CHANNEL_ID, FastPlayEnvironment.channel)
        updateEnvSpValue(AppConfigKey.HEADER_COMMON, FastPlayEnvironment.commonHeader)
        updateEnvSpValue(AppConfigKey.BOX_VERSION_NAME, FastPlayEnvironment.versionName)
        updateEnvSpValue(AppConfigKey.BOX_VERSION_CODE, FastPlayEnvironment.versionCode)
        updateEnvSpValue(AppConfigKey.BOX_SDK_ANALYTICS, FastPlayEnvironment.sdkAnalyticsExt)
        updateEnvSpValue(CommonConfigKey.BOX_UA, FastPlayEnvironment.requestUA)

        runCatching {
            // This reads the value back from Config rather than from FastPlayEnvironment. If the
            // write above was skipped or failed, the earlier stored UDID is used. A null or
            // non-String value fails the cast and is only logged.
            AppManagerHelper.INSTANCE.setUdId(Config.getValue(SysConfigKey.APP_UDID) as String)
        }.onFailure {
            it.printStackTrace()
            MyLog.d("fast_game_anti", "initBoxEnvironment AppManagerHelper.INSTANCE.setUdId onFailure = ${it.message}")
        }
    }

    /**
     * Compares the stored value with paramValue and writes only on change. A String key compares
     * against stored-or-"", so a stored null and an empty param ("") cause no write, while null vs
     * "abc" writes "abc". A Boolean key compares against stored-or-false. Any other type, or a key
     * whose declared type does not match the param's runtime type, writes only when a value is
     * already stored and differs. Any exception is logged and dropped.
     */
    private fun updateEnvSpValue(configKey: ISysConfigKey, paramValue: Any) {
        runCatching {
            MyLog.d("fast_game_anti", "updateEnvSpValue configKey = ${configKey.key} configValue = ${Config.getValue<Any?>(configKey).toString()} paramValue = $paramValue")
            if (configKey.valueType == ConfigValueType.String && paramValue is String) {
                val configValue = Config.getValue(configKey) as String? ?: ""
                if (paramValue != configValue) {
                    Config.setValue(configKey, paramValue)
                    MyLog.d("fast_game_anti", "updateEnvSpValue stringType realUpdate configKey = ${configKey.key} configValue = $configValue   paramValue = $paramValue")
                }
            } else if (configKey.valueType == ConfigValueType.Boolean && paramValue is Boolean) {
                val configValue = Config.getValue(configKey) as Boolean? ?: false
                if (paramValue != configValue) {
                    Config.setValue(configKey, paramValue)
                    MyLog.d("fast_game_anti", "updateEnvSpValue booleanType realUpdate configKey = ${configKey.key} configValue = $configValue   paramValue = $paramValue")
                }
            } else {
                val configValue = Config.getValue<Any?>(configKey)
                if (configValue != null && paramValue != configValue) {
                    Config.setValue(configKey, paramValue)
                    MyLog.d("fast_game_anti", "updateEnvSpValue otherType realUpdate configKey = ${configKey.key} configValue = $configValue   paramValue = $paramValue")
                }
            }
        }.onFailure {
            MyLog.d("fast_game_anti","initBoxEnvironment updateEnvSpValue onFailure = ${it.message}")
        }
    }
}
