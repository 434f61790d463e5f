/*
 * Reads and sends router descriptions held in a JSONObject. getUrl and getParams pull out the url
 * string and the params object under RouterConstants keys. routerToIntent wraps the whole object
 * as a string extra on an Intent with a fixed action. openActivityByRouter builds on
 * routerToIntent, adds an orientation category and an optional extra, and then starts the
 * activity. The object keeps no state, so its methods can be called in any order.
 */
package com.m4399.gamecenter.plugin

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo

import org.json.JSONObject

/**
 * 开放给游戏盒使用的跳转工具类。由游戏盒统一命名管理。
 */
object ExtRouterUtils {

    /**
     * 从多模块传过来的路由中获取url
     *
     * @param router 多模块传过来路由信息，json格式
     * @return url 获取失败时，返回空值
     */
    fun getUrl(router: JSONObject?): String? {
        // A null router short-circuits to null through ?.; a missing key makes getString throw,
        // and the catch turns that into null too.
        return try {
            router?.getString(RouterConstants.KEY_JSON_URL)
        } catch (ignored: Throwable) {
            null
        }
    }


    /**
     * 从多模块传过来的路由中获取参数
     *
     * @param router 多模块传过来路由信息，json格式
     * @return 字符串参数解析出来的JSONObject，失败时返回空值
     */
    fun getParams(router: JSONObject?): JSONObject? {
        return try {
            // A missing key, or a value that is not a JSONObject, makes getJSONObject throw, and
            // the catch returns null.
            router?.getJSONObject(RouterConstants.KEY_ROUTER_PARAMS)
        } catch (ignored: Throwable) {
            null
        }
    }

    /**
     * 路由转Intent
     *
     * @param router 多模块传过来路由信息，json格式
     * @return 路由信息组装成的Intent
     */
    fun routerToIntent(router: JSONObject): Intent {
        return Intent().apply {
            action = "com.m4399.gamecenter.action.signature.ROUTER_STANDARD_JSON_RESULT"
            // The router is turned into a string under "json", so the receiver has to parse it
            // back; the Intent names no component, so the action and categories decide which
            // activity resolves it.
            putExtra("json", router.toString())
        }
    }

    /**
     * 公开API：open activity
     *
     * @param router 路由数据的json对象
     * @param keepShiftActivity 是否保持activity的当前横竖屏状态
     */
    fun openActivityByRouter(activity: Activity?, router: JSONObject, keepShiftActivity: Boolean) {
        // With a null activity nothing is built or started.
        activity?.let {
            routerToIntent(router).apply {
                if (keepShiftActivity) {
                    putExtra("keep_shift_activity", true)
                }
                // Only the two landscape values shown give LANDSCAPE; every other value falls to
                // PORTRAIT, e.g. SCREEN_ORIENTATION_REVERSE_LANDSCAPE or UNSPECIFIED.
                when (activity.requestedOrientation) {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE -> {
                        addCategory("com.m4399.gamecenter.category.LANDSCAPE")
                    }
                    else -> addCategory("com.m4399.gamecenter.category.PORTRAIT")
                }
            }.also { activity.startActivity(it) }
        }
    }
}
