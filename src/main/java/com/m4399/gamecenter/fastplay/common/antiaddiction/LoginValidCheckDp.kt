/*
 * Asks the server whether an account login is still valid. loadData posts to the log-check
 * endpoint, and buildRequestParams adds uid and token. The token, auth code and pauth are handed
 * to the framework through the manual-login overrides. Parsing is empty and caching is off, so
 * results reach the caller only through the listener.
 */
package com.m4399.gamecenter.fastplay.common.antiaddiction

import com.framework.net.ILoadPageEventListener
import com.framework.providers.NetworkDataProvider
import org.json.JSONObject
import timber.log.MyLog

/**
 * 快速游戏中心-账号登录状态校验
 */
class LoginValidCheckDp(
    val token: String?,
    val authCode: String?,
    val pauth: String?,
    val ptUid: String?
) : NetworkDataProvider() {

    override fun loadData(listener: ILoadPageEventListener?) {
        MyLog.d(
            "fast_game_anti",
            "请求登录状态接口  ptUid = $ptUid"
        )
        loadData("box/android/v6.0/log-check.html", 1, listener)
    }

    override fun parseResponseData(jsonData: JSONObject?) {
    }

    override fun buildRequestParams(url: String?, params: MutableMap<Any?, Any?>?) {
        // Skipped when the framework passes null params; null uid or token values are put as they
        // are.
        params?.apply {
            put("uid", ptUid)
            put("token", token)
        }
    }

    override fun getHostType(): Int {
        return 6
    }

    override fun getManualLoginToken(): String? {
        return token
    }

    override fun getManualLoginAuthCode(): String? {
        return authCode
    }

    override fun getManualLoginPauth(): String? {
        return pauth
    }

    override fun enableCache(): Boolean {
        return false
    }

    /**
     * Always reports data present, even though parseResponseData stores nothing.
     */
    override fun isEmpty(): Boolean {
        return false
    }

    override fun clearAllData() {
        //ignore
    }
}
