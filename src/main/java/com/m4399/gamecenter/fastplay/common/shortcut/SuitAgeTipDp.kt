/*
 * Loads the age-level notice template for a game from the network, sending gameId and type as
 * request parameters and storing the response's description text in content.
 */
package com.m4399.gamecenter.fastplay.common.shortcut

import com.framework.net.ILoadPageEventListener
import com.framework.providers.IPageDataProvider
import com.framework.providers.NetworkDataProvider
import com.framework.utils.JSONUtils

import org.json.JSONObject

class SuitAgeTipDp: NetworkDataProvider(), IPageDataProvider {

    var gameId: Int = 0

    var type: Int = 0

    var content: String = ""

    /**
     * Only gameId is reset; type and content keep their last values.
     */
    override fun clearAllData() {
        gameId = 0
    }

    override fun loadData(listener: ILoadPageEventListener?) {
        super.loadData("android/box/game/v1.0/ageLevel-noticeTpl.html", 1, listener)
    }

    override fun parseResponseData(json: JSONObject) {
        content = JSONUtils.getString("description", json)
    }

    override fun buildRequestParams(url: String?, params: MutableMap<Any?, Any?>?) {
        params?.let {
            it["id"] = gameId
            it["type"] = type
        }
    }

    /**
     * Caching is off, so each load sends a request to the server.
     */
    override fun enableCache(): Boolean {
        return false
    }

    override fun getHostType(): Int {
        return 1
    }

    /**
     * Reports non-empty whatever content holds.
     */
    override fun isEmpty(): Boolean {
        return false
    }
}
