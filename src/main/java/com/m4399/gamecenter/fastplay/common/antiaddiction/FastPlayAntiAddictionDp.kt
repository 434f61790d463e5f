/*
 * Fetches the anti-addiction configuration for one game from the network and keeps what the popup
 * logic needs. loadData picks the API path version from the host version code, and
 * buildRequestParams attaches the game, verification levels and first-launch flag.
 * parseResponseData stores the remind text, the safe time windows and the cmd models whose type is
 * supported. getGameWaitCheckTime later turns those windows into today's end times that are still
 * ahead of network time. Caching is off, so each load hits the network.
 */
package com.m4399.gamecenter.fastplay.common.antiaddiction

import android.text.TextUtils

import com.framework.config.Config
import com.framework.config.SysConfigKey
import com.framework.net.ILoadPageEventListener
import com.framework.providers.NetworkDataProvider
import com.framework.utils.JSONUtils
import com.framework.utils.NumberUtils
import com.m4399.gamecenter.fastplay.common.FastPlayEnvironment
import com.m4399.gamecenter.fastplay.common.utils.DateUtils

import org.json.JSONObject

import timber.log.MyLog

class FastPlayAntiAddictionDp(
    val gameId: Int,
    val fastPlayAntiLevel: Int,
    val antiAddictionLevel: Int,
    val type: Int = 0,
    val isFirst: Boolean
) : NetworkDataProvider() {

    /**
     * Raw "start-end" strings from "times"; filled only when remain_play_popup is true.
     */
    private var safeTimeIntervalList: MutableList<String>? = null
    var cmdList: MutableList<FastGameAntiAddictionModel>? = null
        private set
    var adultText: String = ""
        private set

    override fun clearAllData() {
        cmdList?.clear()
        cmdList = null
        safeTimeIntervalList?.clear()
        safeTimeIntervalList = null
    }

    override fun loadData(listener: ILoadPageEventListener?) {
        // The preview flag is read only for the log line below; it does not change the request.
        val isPreview = Config.getValue(SysConfigKey.IS_PREVIEW_MODE) as Boolean?
        val code: Double = if (NumberUtils.toLong(FastPlayEnvironment.versionCode) >= 2171L) {
            1.1
        } else {
            1.0
        }
        MyLog.d(
            "fast_game_anti",
            "请求配置数据  gameId = $gameId  type = $type  fastPlayAntiAddictionType = $fastPlayAntiLevel  antiAddictionLevel = $antiAddictionLevel isPreView = $isPreview isFirst = $isFirst code = $code"
        )

        super.loadData("android/box/player/v$code/fastPlay-antiAddiction.html", 1, listener)
    }

    override fun parseResponseData(content: JSONObject?) {
        // A null response leaves the fields from any earlier parse untouched.
        if (content == null) {
            return
        }
        MyLog.d("fast_game_anti", "配置数据请求成功  content = $content")
        adultText = JSONUtils.getString("remind_text", content)
        // When the popup flag is false or "times" is absent, safeTimeIntervalList keeps its
        // previous value rather than being reset.
        if (JSONUtils.getBoolean("remain_play_popup", content)) {
            if (content.has("times")) {
                val data = JSONUtils.getJSONArray("times", content)
                val length = data.length()
                safeTimeIntervalList = ArrayList()
                for (i in 0 until length) {
                    val one = JSONUtils.getString(i, data)
                    safeTimeIntervalList?.add(one)
                }
            }
        }

        if (content.has("cmd")) {
            val array = JSONUtils.getJSONArray("cmd", content)
            val length = array.length()
            // A fresh list replaces the old one on each response that carries "cmd"; models whose
            // type isSupportCmd rejects are parsed but dropped.
            cmdList = ArrayList()
            for (i in 0 until length) {
                val model = FastGameAntiAddictionModel()
                model.parse(JSONUtils.getJSONObject(i, array))
                if (FastPlayAntiAddictionManager.isSupportCmd(model.type)) {
                    cmdList?.add(model)
                }
            }
        }
    }

    override fun buildRequestParams(url: String?, params: MutableMap<Any?, Any?>?) {
        params?.let {
            it["game_id"] = gameId
            it["type"] = type
            it["fastplay_name_verify"] = fastPlayAntiLevel
            // name_verify is sent only under the same version threshold that selects the v1.1
            // path.
            if (NumberUtils.toLong(FastPlayEnvironment.versionCode) >= 2171L) {
                it["name_verify"] = antiAddictionLevel
            }

            // Sent as 1 or 0 rather than a boolean.
            it["is_first"] = if (isFirst) 1 else 0

        }
    }

    /**
     * Only the part after "-" is used: "08:00-21:00" becomes today's date plus " 21:00", parsed to
     * millis, and kept only if later than network time. Empty items and items without "-" are
     * skipped; an empty or missing list yields an empty result.
     */
    fun getGameWaitCheckTime(): List<Long> {
        val listTime: MutableList<Long> = ArrayList()
        val safeTimeIntervalList = this.safeTimeIntervalList
        if (safeTimeIntervalList != null) {
            val size = safeTimeIntervalList.size
            for (i in 0 until size) {
                val item = safeTimeIntervalList[i]
                if (!TextUtils.isEmpty(item) && item.contains("-")) {
                    val timeItemPart = item.split("-")
                    val endFullTime = DateUtils.getCurrentYearMonthDay() + " " + timeItemPart[1]
                    val endTime = DateUtils.getMillTime("yyyy-MM-dd HH:mm", endFullTime)
                    if (endTime > NetworkDataProvider.getNetworkDateline()) {
                        listTime.add(endTime)
                    }
                }
            }
        }
        return listTime
    }

    override fun getManualLoginToken(): String? {
        return FastPlayEnvironment.loginUserToken
    }

    override fun getManualLoginAuthCode(): String? {
        return FastPlayEnvironment.loginUserCode
    }

    override fun getManualLoginPauth(): String? {
        return FastPlayEnvironment.loginUserPAuth
    }

    /**
     * No cached response is used.
     */
    override fun enableCache(): Boolean {
        return false
    }

    override fun getHostType(): Int {
        return 2
    }

    /**
     * Always reports non-empty, whatever was parsed.
     */
    override fun isEmpty(): Boolean {
        return false
    }
}
