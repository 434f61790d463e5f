/*
 * Reads and edits router JSON objects and launches them through an intent action that carries the
 * whole router as a JSON string extra. putParam adds primitive values under the nested params
 * object. openActivityByRouter picks an orientation category from the launching activity before
 * starting.
 */
package com.m4399.gamecenter.fastplay.common.utils

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import com.framework.utils.CA
import com.framework.utils.JSONUtils
import com.m4399.framework.BaseApplication

import org.json.JSONObject

object RouterUtils {
    fun getUrl(router: JSONObject?): String {
        return JSONUtils.getString("router", router)
    }

    fun getUrl(router: String?): String {
        return JSONUtils.getString("router", JSONUtils.parseJSONObjectFromString(router))
    }

    fun putParam(key: String?, value: Any?, router: JSONObject?) {
        if (TextUtils.isEmpty(key)) {
            return
        }
        if (router == null) return
        if (value == null) return
        // Only numbers, booleans and strings are stored. Other values are dropped without notice,
        // as are empty keys and a null router.
        if (value is Number || value is Boolean || value is String) {
            val params = JSONUtils.getJSONObject("params", router!!)
            JSONUtils.putObject(key, value, params)
            // The params object is written back under params once the new entry is added.
            JSONUtils.putObject("params", params, router)
        }
    }

    fun openActivityByRouter(activity: Activity?, router: JSONObject, keepShiftActivity: Boolean) {
        val intent = routerToIntent(router)
        if (keepShiftActivity) intent.putExtra("keep_shift_activity", true)
        val targetActivity = activity ?: CA.getActivity()
        // 0 is the landscape orientation constant. With no activity the value defaults to 0, so
        // landscape is chosen, while every other value, unspecified included, picks portrait.
        val orientation = if (targetActivity == null) 0 else targetActivity.requestedOrientation
        if (orientation == 0) {
            intent.addCategory("com.m4399.gamecenter.category.LANDSCAPE")
        } else {
            intent.addCategory("com.m4399.gamecenter.category.PORTRAIT")
        }
        if (targetActivity == null) {
            // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK because there is
            // no activity task to join.
            BaseApplication.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } else {
            targetActivity.startActivity(intent)
        }
    }

    private fun routerToIntent(router: JSONObject): Intent {
        val action = "com.m4399.gamecenter.action.signature.ROUTER_STANDARD_JSON_RESULT"
        val intent = Intent(action)
        intent.putExtra("json", router.toString())
        return intent
    }
}
