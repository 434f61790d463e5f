/*
 * Provides the single concrete token manager, with native calls doing the encryption and
 * decryption. setUpConfig registers the network dispatcher and loads the token and the include and
 * exclude URL rules from a JSON configuration. Until it runs, the token is empty and the include
 * rules are null, so no request is encrypted.
 */
package com.m4399.gamecenter.fastplay.common.httpcrypt

import com.framework.jni.NativeHelper
import com.framework.providers.NetworkDataProvider
import com.framework.utils.JSONUtils

object NetworkTokenFastPlayMgr : NetworkTokenBaseMgr() {

    fun setUpConfig(httpCryptConfig: String) {
        NetworkDataProvider.configDispatch(NetworkDispatcher)
        val jsObj = JSONUtils.parseJSONObjectFromString(httpCryptConfig)

        // 设置token
        this.httpToken = JSONUtils.getString(KEY_TOKEN, jsObj)

        // 设置URL匹配规则
        val urlRegexObj = JSONUtils.getJSONObject(KEY_URL_REGEX, jsObj)
        this.includeUrlRegexs = JSONUtils.getJSONArray("include", urlRegexObj)
        this.excludeUrlRegexs = JSONUtils.getJSONArray("exclude", urlRegexObj)
    }

    override fun handleBit(content: String, enCode: Boolean, token: String?): String? {
        return if (enCode) {
            NativeHelper.httpEncrypt(content, token)
        } else {
            NativeHelper.httpDecrypt(content, token)
        }
    }
}
