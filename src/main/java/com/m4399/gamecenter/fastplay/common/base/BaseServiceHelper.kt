/*
 * Looks up CommonService instances by key through the CommonServiceMgr registered in
 * ServiceRegistry for the application context. The suspend variant retries the lookup and reports
 * each attempt as a "get_remote_service" stat event through EventHelper. The shared statSwitch
 * flag decides which attempts get reported. A report turns it off and a failed lookup turns it
 * back on, so every failure is reported, but a success is reported only on the very first lookup
 * or after a failure.
 */
package com.m4399.gamecenter.fastplay.common.base

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

import com.framework.service2.ServiceRegistry
import com.m4399.gamecenter.service.CommonService
import com.m4399.gamecenter.service.CommonServiceMgr

import kotlinx.coroutines.delay

import timber.log.Timber

object BaseServiceHelper {
    /**
     * Starts true so the first lookup in the process is always reported.
     */
    private var statSwitch=true
    private fun getCommonServiceMgr(): CommonServiceMgr? {
        return ServiceRegistry.get(
            com.m4399.framework.BaseApplication.getApplication() as Context,
            CommonServiceMgr::class.java
        )
    }

    fun getCommonService(key: String): CommonService? {
        return getCommonServiceMgr()?.getService(key)
    }
    /**
     * 协程获取服务
     */
    suspend fun getCommonServiceInCoroutine(key: String):CommonService?{
        // time counts attempts, and count keeps its zero-based value from before the increment for
        // the event's "time" field.
        var time=0
        val maxCount=3
        var commonService:CommonService?=null
        while (time<maxCount){
            val count=time
            time++
            commonService=getCommonServiceMgr()?.getService(key)
            // For a failed lookup, boxVn holds the main package's versionName, or "uninstall" when
            // that package is not installed or has no version name; for a successful lookup it is
            // empty.
            val boxVn = if(commonService==null){
                val packageInfo=getPackageInfo(com.m4399.framework.BaseApplication.getApplication() as Context,ServiceRegistry.mainPackageName)
                // 未获取到服务时重新打开统计
                statSwitch=true
                packageInfo?.versionName?:"uninstall"

            }else{
                ""
            }
            if(statSwitch){
                val service=commonService
                EventHelper.onStatEvent("get_remote_service"){
                    it["box"]= boxVn
                    it["current_pkg"]= com.m4399.framework.BaseApplication.getApplication().packageName
                    it["time"]= count.toString()
                    it["is_got"]=(service!=null)
                }
                statSwitch=false
            }
            if(commonService!=null){
                break
            }
            // The wait also runs after the third failure, so a lookup that never succeeds takes
            // about 3 × 200 = 600 ms before returning null.
            delay(200)
        }
        return commonService
    }
    /**
     * Returns null, after logging, when packageName is not installed.
     */
    private fun getPackageInfo(context: Context, packageName: String): PackageInfo? {
        var packageInfo: PackageInfo?
        try {
            packageInfo =  context.packageManager.getPackageInfo(
                packageName, 0
            )
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            Timber.e(e)
            packageInfo = null
        }
        return packageInfo
    }
}
