/*
 * Looks up the app data directory for a package from the device's CPU bitness, then hands it to
 * SecretOauth to either write or revoke a stored login for that package. Both public paths resolve
 * the directory first; if it comes back empty, they log and return without calling SecretOauth.
 * The login path turns SecretOauth's callback into a suspending call: it returns on success and
 * throws on failure.
 */
package com.m4399.gamecenter.shell.activity

import android.app.Application
import android.os.Build
import android.os.Bundle
import cn.m4399.gamebox.SecretOauth
import cn.m4399.gamebox.support.AlListener
import cn.m4399.gamebox.support.AlResult
import com.framework.utils.RefInvoker
import com.pm.api.AppManagerHelper
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class AuthVM(val app:Application) {

    /**
     * The isInShell flag is ignored, and the work runs synchronously even though the function is
     * declared suspend.
     */
    suspend fun repeal(pkg:String,isInShell:Boolean){
        doRepeal(pkg)
    }

    private fun doRepeal(pkg:String){
        val path = dataDir(pkg)
        if (path.isEmpty()) {
            Timber.w("dataDir is empty")
            return
        }
        val success = SecretOauth.doRepeal(app, path)
        Timber.d("ACCOUNT-SYNC Repeal oauth: $success")
    }

    /**
     * Get the CPU type of current device.
     *
     * @return true if the cpu is 64-bit, otherwise false.
     */
    private fun is64Bit(): Boolean {
        // On M and later the platform answer is used. Older releases ask VMRuntime through
        // reflection, and a null answer counts as 32-bit.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            android.os.Process.is64Bit()
        } else {
            val is64 = RefInvoker.invoke(
                RefInvoker.invoke("dalvik.system.VMRuntime", "getRuntime", arrayOf<Any>()),
                "is64Bit",
                arrayOf<Any>()
            ) as Boolean?
            is64 ?: false
        }
    }


    private fun dataDir(pkg:String): String {
        val b = Bundle()
        val is64 = is64Bit()
        // Both keys get the same value: a 64-bit device sends 2 and 2, anything else sends 1 and
        // 1.
        b.putInt("cpuBit", if (is64) 2 else 1)// 设备的CPU位数
        b.putInt("recommendBit", if (is64) 2 else 1)// 设备应适配的包位数
        // Any exception from resolving the path or canonicalising it is logged and becomes "",
        // which both callers treat as "no directory".
        return runCatching {
            AppManagerHelper.INSTANCE.generateAppDataPath(pkg, b).canonicalPath
        }.onFailure {
            Timber.w(it)
        }.getOrDefault("")
    }


    suspend fun doAuth(pkg:String,gameKey:String,refreshToken:String,udid:String,uid:String){
        val path = dataDir(pkg)
        if (path.isEmpty()) {
            Timber.w("dataDir is empty")
            return
        }
        doAuth{
            SecretOauth.doAuth(
               app, SecretOauth.Config(gameKey, path, udid),
                SecretOauth.User(refreshToken, uid), it
            )
        }
    }

    /**
     * Resumes with the AlResult itself, so the Any result is only a success signal. No
     * cancellation handler is registered, so cancelling only ends the wait, not SecretOauth's
     * work.
     */
    private suspend fun doAuth(block: (AlListener<Void?>) -> Unit) = suspendCancellableCoroutine<Any> {
        block(object : AlListener<Void?> {
            override fun onFinished(result: AlResult<Void?>) {
                Timber.i("auth AlListener result $result")
                if (result.success()) {
                    it.resume(result)
                } else {
                    // The failure message is wrapped in a RuntimeException, which propagates out
                    // of the public doAuth to its caller.
                    it.resumeWithException(RuntimeException(result.message()))
                }
            }
        })
    }
}
