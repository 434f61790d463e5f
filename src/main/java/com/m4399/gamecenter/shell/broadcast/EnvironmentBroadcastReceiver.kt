/*
 * Lets the base receiver handle an environment-update broadcast, then re-initializes the box
 * environment through EnvironmentHelper with a fixed label.
 */
package com.m4399.gamecenter.shell.broadcast

import com.m4399.gamecenter.fastplay.common.broadcast.FastPlayBroadcastReceiver
import com.m4399.gamecenter.shell.utils.EnvironmentHelper

class EnvironmentBroadcastReceiver : FastPlayBroadcastReceiver() {
    override fun onReceiveUpdateEnvironment(environmentJsonString: String) {
        super.onReceiveUpdateEnvironment(environmentJsonString)
        EnvironmentHelper.initBoxEnvironment("广播同步过来32位")
    }
}
