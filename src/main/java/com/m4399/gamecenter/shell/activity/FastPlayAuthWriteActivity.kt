/*
 * Runs as a screenless Activity that closes at once and acts on the integer "action" extra: 1
 * writes a login for one package, 2 revokes logins for a list of packages, and other values do
 * nothing. A fresh launch and a redelivered intent go through the same parsing. Each job runs on a
 * new MainScope coroutine that is never cancelled, so it outlives the finished activity. Failures
 * are only logged.
 */
package com.m4399.gamecenter.shell.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.framework.config.Config
import com.framework.config.SysConfigKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Authorization for fast play by apps.
 */
class FastPlayAuthWriteActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onParseIntent(intent)
        Timber.tag("xxxx").e("oncreate")
    }
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        onParseIntent(intent)
    }

    private fun onParseIntent(intent: Intent?) {
        // Called first so the activity closes whatever the intent holds; the code below still runs
        // after this call.
        finish()
        if (intent == null) return
        when (intent.getIntExtra("action", 0)) {
            0x01 -> writeAuth(intent)
            0x02 -> clearAuth(intent)
        }
    }

    private fun clearAuth(intent: Intent) {
        logd("auth clearAuth")
        val pkgs = intent.getStringArrayListExtra("pkgs")
        if (pkgs == null || pkgs.isEmpty()) {
            return
        }
        val vm = AuthVM(application)
        for (pkg in pkgs) {
            logd("auth clearAuth pkg:$pkg")
            // Each package gets its own IO coroutine sharing one AuthVM, so a failing repeal does
            // not stop the others.
            MainScope().launch(Dispatchers.IO) {
                try {
                    vm.repeal(pkg, true)
                } catch (e: Throwable) {
                    Timber.w(e)
                }
            }
        }
    }

    private fun writeAuth(intent: Intent) {
        logd("auth writeAuth")
        // Missing extras become "", so the single emptiness check below rejects both absent and
        // blank values.
        val pkg = intent.getStringExtra("pkg") ?: ""
        val gameKey = intent.getStringExtra("gameKey") ?: ""
        val refreshToken = intent.getStringExtra("refreshToken") ?: ""
        val udid = intent.getStringExtra("udid") ?: ""
        val uid = intent.getStringExtra("uid") ?: ""
        logd("auth pkg:$pkg")
        logd("auth gameKey:$gameKey")
        logd("auth refreshToken:${if (refreshToken.isEmpty()) "" else "***"}")
        logd("auth udid:$udid")
        logd("auth uid:$uid")

        // Stored before validation, so even an incomplete request overwrites the saved UDID,
        // possibly with "".
        Config.setValue(SysConfigKey.APP_UDID, udid)
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(gameKey) || TextUtils.isEmpty(refreshToken)
            || TextUtils.isEmpty(udid) || TextUtils.isEmpty(uid)
        ) {
            return
        }
        // No dispatcher is given, so this runs on MainScope's main dispatcher, including the data
        // path lookup inside doAuth.
        MainScope().launch {
            try {
                val vm = AuthVM(application)
                vm.doAuth(pkg, gameKey, refreshToken, udid, uid)
            } catch (e: Throwable) {
                // Errors are swallowed here; the messages say the game then falls back to its own
                // in-game login.
                Timber.w(e, "自动授权失败 ")
                Timber.i("授权失败不做任何处理, 走原有的游戏内的授权方式")
            }
        }
    }

    private fun logd(msg: String) {
        Timber.d(msg)
    }
}
