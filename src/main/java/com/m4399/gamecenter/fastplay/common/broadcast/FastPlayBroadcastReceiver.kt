/*
 * Base receiver for broadcasts from the game box. It only acts on the "updateEnvironment" type: it
 * parses the "fast_play_env" JSON, and when the JSON's uid equals the current
 * FastPlayEnvironment.uid it reloads the environment, refreshes StartBundleHelper, and then calls
 * the subclass hook with the raw JSON.
 */
package com.m4399.gamecenter.fastplay.common.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.framework.utils.BundleUtils
import com.framework.utils.JSONUtils
import com.m4399.gamecenter.fastplay.common.FastPlayEnvironment
import com.m4399.gamecenter.fastplay.common.StartBundleHelper

import timber.log.MyLog

abstract class FastPlayBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        // Any other action is ignored.
        if ("com.m4399.gamecenter.action.game.box.to.fast.play" != intent.action) {
            return
        }
        val broadcastType = BundleUtils.getString(intent, "broadcast.type")
        when (broadcastType) {
            "updateEnvironment" -> {
                val jsonString = BundleUtils.getString(intent, "fast_play_env")
                val uid = JSONUtils.getString("uid", JSONUtils.parseJSONObjectFromString(jsonString))
                // An update carrying another user's uid is dropped. The environment is reloaded
                // before StartBundleHelper and the hook run, so both see the new values.
                if (FastPlayEnvironment.uid == uid) {
                    FastPlayEnvironment.jsonConvertData(jsonString)
                    StartBundleHelper.updateEnvironment()
                    onReceiveUpdateEnvironment(jsonString)
                }
            }
        }
    }

    /**
     * The default only logs; subclasses override this to react to an applied update.
     */
    open fun onReceiveUpdateEnvironment(environmentJsonString: String) {
        MyLog.d("fast_game_anti","FastPlayBroadcastReceiver onReceive  uid = ${FastPlayEnvironment.uid}")
    }
}
