/*
 * Encrypts request bodies and decrypts response bodies with a shared token, leaving the cipher
 * itself to subclasses through handleBit. Before a request, processRequestParams always attaches
 * the current token as a header and, for POST URLs that pass the include and exclude rules and
 * carry an API version of at least 6, replaces the parameters with an encrypted form body. After
 * the response, preProcessResponse decrypts the body only when the server marks it as encrypted,
 * using the token sent with that request. The token and both rule lists are shared mutable state
 * that a subclass fills in.
 */
package com.m4399.gamecenter.fastplay.common.httpcrypt

import android.net.Uri
import com.framework.helpers.HttpHelper
import com.framework.net.HttpResponseListener
import com.framework.providers.NetworkDataProvider
import com.m4399.framework.BaseApplication
import com.m4399.gamecenter.fastplay.common.base.EventHelper
import org.json.JSONArray
import org.json.JSONObject
import timber.log.MyLog
import timber.log.Timber
import java.util.regex.Pattern

/**
 * Request header that carries the token; preProcessResponse reads it back from the request headers
 * to pick the decryption key.
 */
const val KEY_TOKEN_HEADER = "X-T"
/**
 * Substring searched for in the response Content-Type that marks the body as encrypted.
 */
const val KEY_BODY_CRYPT_MARK = "xcrypt=1"

private const val TAG = "NetTokenMgr"
const val KEY_URL_REGEX = "url_regex"
const val KEY_TOKEN = "token"
const val API_CODE_REFRESH_TOKEN = 100403

/**
 * token加密逻辑管理类
 */
abstract class NetworkTokenBaseMgr {
    protected var httpToken = ""
    /**
     * Null means no URL is included, so isNeedXcry returns false for every URL until rules are
     * set.
     */
    var includeUrlRegexs: JSONArray? = null
    var excludeUrlRegexs: JSONArray? = null
    /**
     * Placeholders that may appear in a rule, each mapped to the server number passed to getHost
     * when the placeholder is replaced.
     */
    val serverHostMap = mapOf(
        "__HOST_UDB__" to 6,
        "__HOST_MAPI__" to 2,
    )

    open fun getToken(): String{
        return httpToken
    }

    fun preProcessResponse(
        provider: NetworkDataProvider?,
        responseString: String?,
        headers: Map<String, String>?,
        requestHeaders: MutableMap<String, String>?,
        returnMap: HashMap<String, Any?>?) :String {
        if(provider == null || responseString.isNullOrEmpty()){
            return responseString?:""
        }
        var ret: String? = responseString

        //根据服务器响应头, 是否需要进行回包解密
        val contType = headers?.get("Content-Type")
        // A missing Content-Type header gives null, which compares unequal to true, so the body is
        // passed through unchanged.
        val needDecode = contType?.contains(KEY_BODY_CRYPT_MARK) == true
        if (needDecode) {
            val reqToken = requestHeaders?.get(KEY_TOKEN_HEADER)
            // Decoding uses the token that was sent with this request, not the current httpToken.
            if (!reqToken.isNullOrEmpty()) {
                ret = handleBit(responseString, false, reqToken)
                // A failed decode is reported and replaced by a JSON error with code -4, so the
                // caller always gets parseable text.
                if (ret.isNullOrEmpty()) {
                    Timber.e("decode fail: url=${provider.apiUrl}")
                    EventHelper.onStatEvent("dev_cpt_error") {
                        it[KEY_TOKEN] = reqToken
                        it["body"] = responseString
                        it["api"] = provider.apiUrl
                    }
                    val errObject = JSONObject()
                    errObject.put("code", -4)
                    errObject.put("message", "decode fail")
                    ret = errObject.toString()
                }
            }
        }

        return ret ?: ""
    }

    open fun encrypt(params: Map<String, Any?>): ByteArray{
        if(params.isEmpty()){
            return "".toByteArray(Charsets.UTF_8)
        }

        // The query string is built against an empty base URL, and everything up to the first '?'
        // is then cut off, leaving only the encoded pairs.
        var ret = HttpHelper.getUrlWithQueryString(false, "", params)
        val qPos = ret.indexOf("?")
        if (qPos >= 0) {
            ret = ret.substring(qPos + 1, ret.length)
        }
        val encoded = handleBit(ret, true, httpToken)
        return (encoded ?: "").toByteArray(Charsets.UTF_8)
    }

    open fun decrypt(content: String, tempToken: String): String? {
        val ret = handleBit(content, false, tempToken)
        return ret ?: ""
    }

    /**
     * Passes a null token to handleBit, unlike the parameter overload, which uses httpToken.
     */
    open fun encrypt(content: String): ByteArray {
        val ret = handleBit(content, true, null)
        return (ret ?: "").toByteArray(Charsets.UTF_8)
    }

    fun processRequestParams(
        url: String,
        params: Map<String, Any?>?,
        method: Int,
        responseListener: HttpResponseListener?
    ): MutableMap<String, Any?>? {

        // The token header is added whether or not the body ends up encrypted.
        responseListener?.addHeader(KEY_TOKEN_HEADER, httpToken)
        // Method value 2 is passed as the POST flag. A null return means the caller's parameters
        // were not replaced; an empty map means encryption applies but there were no parameters to
        // encode.
        if (isNeedXcry(url, method == 2)) {
            MyLog.d(TAG, "enable encode: $url")
            val newParams = mutableMapOf<String, Any?>()
            if (params != null && params.isNotEmpty()) {
                newParams["BYTE_ARRAY_BODY"] = encrypt(params)
                newParams["BODY_TYPE"] = "application/x-www-form-urlencoded"
            }
            return newParams
        }
        return null
    }

    open fun isNeedXcry(url: String, isPostMethod: Boolean): Boolean{
        if(!isPostMethod){
            return false
        }

        // 路径为空
        val path = Uri.parse(url).path
        if (path.isNullOrEmpty()) {
            return false
        }

        // 不匹配任何include
        if (!urlRegexMatch(this.includeUrlRegexs, url)) {
            return false
        }

        // 匹配exclude
        if (urlRegexMatch(this.excludeUrlRegexs, url)) {
            return false
        }

        // API版本小于6, 未开启
        val type = getApiVersion(url)
        if (type < 6) {
            return false
        }

        return true
    }

    abstract fun handleBit(content: String, enCode: Boolean, token: String?): String?

    private fun urlRegexMatch(urlRegexs: JSONArray?, url: String): Boolean {
        if (urlRegexs == null) {
            return false
        }
        val size = urlRegexs.length()
        for (i in 0 until size) {
            // Only the first placeholder found in a rule is replaced. If its host is unknown or
            // the URL does not start with it, the rule is blanked and skipped.
            var regStr = urlRegexs.optString(i)
            for ((sHost, server) in serverHostMap) {
                if (regStr.contains(sHost)) {
                    // 替换regStr中的host
                    val host = if (BaseApplication.getApplication().serverHostManager.isStandbyHost(url)
                    ) {
                        BaseApplication.getApplication().serverHostManager.getHost(server, true)
                    } else {
                        BaseApplication.getApplication().serverHostManager.getHost(server)
                    }
                    regStr = if (host.isNullOrEmpty() || !url.startsWith(host)) {
                        ""
                    } else {
                        regStr.replace(sHost, Regex.escape(host))
                    }
                    break
                }
            }
            // Pattern.matches needs the whole URL to match the rule, not just a part of it.
            if (regStr.isNotEmpty() && Pattern.matches(regStr, url)) {
                MyLog.v(TAG, "[exclude] rule $regStr matches $url")
                return true
            }
        }
        return false
    }

    private fun getApiVersion(api: String?): Int {
        // Finds the first "/x.y/" style segment, with an optional "v" and two to four numeric
        // parts. For ".../v6.1/..." the leading part 6 is returned. No match returns -1, and a
        // number too large to parse returns 0.
        val versionPattern = Pattern.compile("/v?(\\d+\\.\\d+|\\d+\\.\\d+\\.\\d+|\\d+\\.\\d+\\.\\d+\\.\\d+)/")
        val versionMatcher = versionPattern.matcher(api)
        if (versionMatcher.find()) {
            try {
                val version = versionMatcher.group(1)
                val versionParts = version?.split(".")
                var result = 0
                if (versionParts.isNullOrEmpty().not()) {
                    result = Integer.parseInt(versionParts!![0])
                }
                return result
            } catch (e: Throwable) {
                return 0
            }
        }
        return -1
    }
}
