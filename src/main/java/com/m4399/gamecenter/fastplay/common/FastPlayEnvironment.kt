/*
 * Holds the fast-play launch environment as mutable singleton fields and converts it to and from
 * one JSON string. dataConvertJson writes most fields under fixed keys, and jsonConvertData reads
 * the same keys back, so the two key lists must be kept in step when a field is added or renamed.
 * updateRequestHeader edits a single entry inside the requestHeader JSON string in place. The
 * fields are plain vars with no synchronization, so callers must set them before serializing and
 * apply incoming JSON before reading them.
 */
package com.m4399.gamecenter.fastplay.common

import android.text.TextUtils

import com.framework.utils.JSONUtils

import org.json.JSONObject

object FastPlayEnvironment {
    /**
     * Shared by both the write and the read side for the login token, so this one key cannot drift
     * apart between them.
     */
    const val LOGIN_USER_TOKEN = "loginUserToken"
    /**
     * 禅游包名
     */
    var packageName = ""
    /**
     * 设备标识
     */
    var deviceId = ""
    /**
     *  udid
     */
    var udid = ""
    /**
     *  uid
     */
    var uid = ""
    /**
     * 本地启动器请求头
     */
    var requestHeader = ""
    /**
     * 用户请求过程中的请求UA
     */
    var requestUA = ""
    /**
     * 接口环境标识
     */
    var apiEnv = ""
    /**
     * 禅游备案地址
     */
    var beianUrl = ""
    /**
     * 启动渠道号
     */
    var channel = ""
    /**
     * SDK统计扩展信息
     */
    var sdkAnalyticsExt = ""
    /**
     * release model
     */
    var releaseModel = ""

    /**
     * 版本号version名称
     */
    var versionName = ""

    /**
     * 版本号version code
     */
    var versionCode = ""
    /**
     * oaid
     */
    var oaid = ""
    /**
     * androidId
     */
    var androidId = ""
    /**
     * 公共请求头
     */
    var commonHeader = ""
    /**
     * loginUserToken
     */
    var loginUserToken = ""
    /**
     * loginUserPAuth
     */
    var loginUserPAuth = ""
    /**
     * loginUserCode
     */
    var loginUserCode = ""

    /**
     * 是否关闭https
     */
    var isCloseHttps = false

    /**
     * 是否只使用备用域名
     */
    var isOnlyStandbyHost = false

    /**
     * sm设备标识
     */
    var smDeviceId = ""
    /**
     * 启动器启动区服
     */
    var launcherArea = ""

    /**
     * 是否预览模式
     */
    var isPreviewModel = false

    /**
     * 是否异常模式下打开快游戏
     */
    var isErrorModelOpenFastPlay = false

    /**
     * 切换备份域名
     */
    var isAlternate = false

    /**
     * 是否记录本地日志，默认false
     */
    var isWriteLog = false

    /**
     * http请求信息加密配置
     */
    var httpCryptConfig = ""

    /**
     * zxaid
     */
    var zxaid: String = ""

    /**
     * mbox信息
     */
    var Mbox =""

    /**
     * 授权状态，默认-1
     */
    var authStatus = -1

    /**
     * 登录用户昵称
     */
    var loginUserNickName = ""

    /**
     * 登录用户名
     */
    var loginUserUserName = ""

    /**
     * 盒币数量
     */
    var heBiNum = 0

    /**
     * Builds a fresh JSONObject on each call and returns its string form. packageName is not
     * written here; StartBundleHelper passes it separately as the target of updateStartParam.
     * Booleans and ints are stored as their own JSON types, which is why jsonConvertData reads
     * them back with getBoolean and getInt rather than getString.
     */
    fun dataConvertJson(): String {
        val obj = JSONObject()
        JSONUtils.putObject("deviceId", deviceId, obj)
        JSONUtils.putObject("udid", udid, obj)
        JSONUtils.putObject("uid", uid, obj)
        JSONUtils.putObject("requestHeader", requestHeader, obj)
        JSONUtils.putObject("requestUA", requestUA, obj)
        JSONUtils.putObject("apiEnv", apiEnv, obj)
        JSONUtils.putObject("beianUrl", beianUrl, obj)
        JSONUtils.putObject("channel", channel, obj)
        JSONUtils.putObject("sdkAnalyticsExt", sdkAnalyticsExt, obj)
        JSONUtils.putObject("releaseModel", releaseModel, obj)
        JSONUtils.putObject("versionName", versionName, obj)
        JSONUtils.putObject("versionCode", versionCode, obj)
        JSONUtils.putObject("oaid", oaid, obj)
        JSONUtils.putObject("androidId", androidId, obj)
        JSONUtils.putObject("commonHeader", commonHeader, obj)
        JSONUtils.putObject(LOGIN_USER_TOKEN, loginUserToken, obj)
        JSONUtils.putObject("loginUserPAuth", loginUserPAuth, obj)
        JSONUtils.putObject("loginUserCode", loginUserCode, obj)
        JSONUtils.putObject("isCloseHttps", isCloseHttps, obj)
        JSONUtils.putObject("smDeviceId", smDeviceId, obj)
        JSONUtils.putObject("launcherArea", launcherArea, obj)
        JSONUtils.putObject("isPreviewModel", isPreviewModel, obj)
        JSONUtils.putObject("isErrorModelOpenFastPlay", isErrorModelOpenFastPlay, obj)
        JSONUtils.putObject("isAlternate", isAlternate, obj)
        // Stored under the short key http_cc rather than the field name, and jsonConvertData reads
        // back the same key.
        JSONUtils.putObject("http_cc", httpCryptConfig, obj)
        JSONUtils.putObject("isWriteLog", isWriteLog, obj)
        JSONUtils.putObject("isOnlyStandbyHost", isOnlyStandbyHost, obj)
        JSONUtils.putObject("zxaid", zxaid, obj)
        JSONUtils.putObject("Mbox", Mbox, obj)
        JSONUtils.putObject("authStatus", authStatus, obj)
        JSONUtils.putObject("loginUserNickName", loginUserNickName, obj)
        JSONUtils.putObject("loginUserUserName", loginUserUserName, obj)
        JSONUtils.putObject("heBiNum", heBiNum, obj)
        // Returning the string lets it be carried in a Bundle and fed straight into
        // jsonConvertData in another process.
        return obj.toString()
    }

    /**
     * Assigns every serialized field from the given JSON, using the same keys as dataConvertJson,
     * so a round trip restores each of them; packageName is left as it was.
     */
    fun jsonConvertData(json: String?) {
        // Null or empty input returns before parsing, so every current value stays unchanged.
        if (TextUtils.isEmpty(json)) return
        val obj = JSONUtils.parseJSONObjectFromString(json)
        deviceId = JSONUtils.getString("deviceId", obj)
        udid = JSONUtils.getString("udid", obj)
        uid = JSONUtils.getString("uid", obj)
        requestHeader = JSONUtils.getString("requestHeader", obj)
        requestUA = JSONUtils.getString("requestUA", obj)
        apiEnv = JSONUtils.getString("apiEnv", obj)
        beianUrl = JSONUtils.getString("beianUrl", obj)
        channel = JSONUtils.getString("channel", obj)
        sdkAnalyticsExt = JSONUtils.getString("sdkAnalyticsExt", obj)
        releaseModel = JSONUtils.getString("releaseModel", obj)
        versionName = JSONUtils.getString("versionName", obj)
        versionCode = JSONUtils.getString("versionCode", obj)
        oaid = JSONUtils.getString("oaid", obj)
        androidId = JSONUtils.getString("androidId", obj)
        commonHeader = JSONUtils.getString("commonHeader", obj)
        loginUserToken = JSONUtils.getString(LOGIN_USER_TOKEN, obj)
        loginUserPAuth = JSONUtils.getString("loginUserPAuth", obj)
        loginUserCode = JSONUtils.getString("loginUserCode", obj)
        isCloseHttps = JSONUtils.getBoolean("isCloseHttps", obj)
        smDeviceId = JSONUtils.getString("smDeviceId",obj)
        launcherArea = JSONUtils.getString("launcherArea",obj)
        isPreviewModel = JSONUtils.getBoolean("isPreviewModel",obj)
        isErrorModelOpenFastPlay = JSONUtils.getBoolean("isErrorModelOpenFastPlay",obj)
        isAlternate = JSONUtils.getBoolean("isAlternate",obj)
        httpCryptConfig = JSONUtils.getString("http_cc",obj)
        isWriteLog = JSONUtils.getBoolean("isWriteLog",obj)
        isOnlyStandbyHost = JSONUtils.getBoolean("isOnlyStandbyHost",obj)
        zxaid = JSONUtils.getString("zxaid",obj)
        Mbox = JSONUtils.getString("Mbox",obj)
        authStatus = JSONUtils.getInt("authStatus",obj)
        loginUserNickName = JSONUtils.getString("loginUserNickName",obj)
        loginUserUserName = JSONUtils.getString("loginUserUserName",obj)
        heBiNum = JSONUtils.getInt("heBiNum",obj)
    }

    /**
     * 更新requestHeader中的字段
     */
    fun updateRequestHeader(jsonKey:String, jsonValue:Any?) {
        // An empty key or a null value returns early and leaves requestHeader as it was.
        if (TextUtils.isEmpty(jsonKey) || jsonValue == null) return

        // requestHeader is itself a JSON string, so it is parsed, one key is added or replaced,
        // and the whole string is rewritten; all other entries in the header are kept.
        val obj = JSONUtils.parseJSONObjectFromString(requestHeader)
        JSONUtils.putObject(jsonKey, jsonValue, obj)
        requestHeader = obj.toString()
    }
}
