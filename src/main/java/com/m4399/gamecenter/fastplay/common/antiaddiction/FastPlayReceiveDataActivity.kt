/*
 * A transparent relay screen: when opened, it reads a jump JSON, an orientation and a request code
 * from the intent of the Activity held as its base context, then opens either the login screen or
 * another route through ExternalRouter. When a result comes back, it attaches the original jump
 * JSON to the result intent, hands that intent to FastPlayAntiAddictionManager.onReceiveData, and
 * finishes with no animation. jumpJson is the state carried from onCreate to onActivityResult.
 * Failures in either step are printed and logged, not rethrown.
 */
package com.m4399.gamecenter.fastplay.common.antiaddiction

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.m4399.gamecenter.fastplay.common.utils.RouterUtils
import timber.log.MyLog

/**
 * 快速游戏中心-接收回调结果
 * 跳转结果通过此activity回传 特征：透明窗口
 */
class FastPlayReceiveDataActivity : Activity() {

    /**
     * Reattached to the result in onActivityResult so the receiver can tell which jump produced
     * it; empty when the extra is missing.
     */
    private var jumpJson: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // Window setup, extras and finish all act on the Activity held as base context; if
            // this cast fails, the catch logs it and no route is opened.
            val activity = baseContext as Activity
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE)
            activity.window.setBackgroundDrawableResource(android.R.color.transparent)
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            val decorView = activity.findViewById<View>(android.R.id.content)
            // Tapping the transparent content area closes the relay.
            decorView?.setOnClickListener {
                activity.finish()
            }
            // Falls back to landscape when no "orientation" extra is given.
            activity.requestedOrientation =
                activity.intent.getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            jumpJson = activity.intent.getStringExtra("jump.json") ?: ""
            // Defaults to -1 when absent and is passed on unchanged to the router.
            val reqCode = activity.intent.getIntExtra("requestCode", -1)
            MyLog.d(
                "fast_game_anti",
                "FastPlayReceiveDataActivity open jumpJson = $jumpJson  activityName = ${activity.javaClass.name} resultCode = $reqCode"
            )
            //当前是登录就打开登录 否则就打开其他地址
            if ("login" == RouterUtils.getUrl(jumpJson)) {
                ExternalRouter.openLogin(activity, jumpJson, reqCode)
            } else {
                ExternalRouter.openByJSON(activity, jumpJson, reqCode)
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            MyLog.d(
                "fast_game_anti",
                "FastPlayReceiveDataActivity open Failure e = ${throwable.message}"
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            (data ?: Intent()).apply {
                // A null result becomes an empty intent, so the manager is still notified; any
                // "jump.json" the result already carried is overwritten with the one stored at
                // open.
                putExtra("jump.json", jumpJson)
                MyLog.d(
                    "fast_game_anti",
                    "FastPlayReceiveDataActivity onActivityResult post = $jumpJson  resultCode = $requestCode"
                )
                FastPlayAntiAddictionManager.onReceiveData(this)
            }
            val activity = baseContext as Activity
            activity.finish()
            // Zero for both animation ids suppresses the exit transition.
            activity.overridePendingTransition(0, 0)
            MyLog.d(
                "fast_game_anti",
                "FastPlayReceiveDataActivity  onActivityResult activity.finish = ${activity.javaClass.name}"
            )
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            MyLog.d(
                "fast_game_anti",
                "FastPlayReceiveDataActivity onActivityResult Failure e = ${throwable.message}"
            )
        }
    }
}
