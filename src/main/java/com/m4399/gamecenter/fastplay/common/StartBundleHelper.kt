/*
 * Serializes FastPlayEnvironment into the start Bundle under "fast_play_env" and saves it for
 * FastPlayEnvironment.packageName.
 */
package com.m4399.gamecenter.fastplay.common

import android.os.Bundle

import com.pm.api.AppManagerHelper

object StartBundleHelper {
    fun updateEnvironment(){
        // A new Bundle is used when none is stored yet.
        val param = AppManagerHelper.INSTANCE.getStartParam() ?: Bundle()
        param.putString("fast_play_env", FastPlayEnvironment.dataConvertJson())
        AppManagerHelper.INSTANCE.updateStartParam(FastPlayEnvironment.packageName, param)
    }
}
