/*
 * Listener contract that takes a PluginMeta list with an install callback, plus a success
 * notification.
 */
package com.pm.api.googlesupport

import hotfix.PluginMeta

import java.util.ArrayList

interface GoogleCheckListener {
    fun getGoogleFrame(googleFrameInfos: ArrayList<PluginMeta>, callBack: GoogleInstallCallBack)

    fun installedSuccess()
}
