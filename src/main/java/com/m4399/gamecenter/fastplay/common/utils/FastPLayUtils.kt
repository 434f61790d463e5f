/*
 * Ends a running game: its app is killed by package name, and 20 ms later, on the main thread, the
 * anti-addiction common service, if it can be obtained, is told to run its exit command.
 */
package com.m4399.gamecenter.fastplay.common.utils

import android.os.RemoteException

import com.m4399.gamecenter.fastplay.common.base.BaseServiceHelper
import com.pm.api.AppManagerHelper

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

object FastPLayUtils {

    fun finishGame(packageName: String) {
        AppManagerHelper.INSTANCE.killAppByPkg(packageName)
        Observable.timer(20, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val commonService = BaseServiceHelper.getCommonService("anti.addiction.server.service")
                if (commonService != null) {
                    try {
                        commonService.exec("exit.fast.game");
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
            }

    }

}
