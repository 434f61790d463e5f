/*
 * Reads facts about the running app from Android system services: its display label, a hash of its
 * signing certificate and the name of the current process.
 */
package cn.m4399.analy

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import java.security.MessageDigest

object AppUtils {
    fun getAppLabel(ctx: Context): String? = ctx.applicationInfo.loadLabel(ctx.packageManager)?.toString()

    /** Hex SHA-256 of the first signing certificate, or "" when there is none. */
    @Suppress("DEPRECATION")
    fun signCertSha256(ctx: Context): String {
        val signatures = ctx.packageManager
            .getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES).signatures
        val cert = signatures?.firstOrNull() ?: return ""
        // Each of the 32 digest bytes becomes two lowercase hex digits, so the result has 64
        // characters.
        return MessageDigest.getInstance("SHA-256").digest(cert.toByteArray())
            .joinToString("") { String.format("%02x", it) }
    }

    fun getProcessName(ctx: Context): String {
        // Returns "" when the service or process list is unavailable or no entry has this process
        // id.
        val manager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        return manager?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName ?: ""
    }
}
