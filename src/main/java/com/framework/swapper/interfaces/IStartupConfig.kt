package com.framework.swapper.interfaces

/**
 * Start-up settings of the app (Kotlin, so that the app can override them with val).
 */
interface IStartupConfig {
    val channel: String
    val versionCode: Int
    val versionName: String
    val releaseMode: Int
    val defaultEnv: String
    val pushKeysDescription: String
    val isOpenUmeng: Boolean
    val isLeakCanary: Boolean
    val isDebug: Boolean
    val isWriteLog: Boolean
    val isVerifyChannel: Boolean
    val isShowLaunchGuide: Boolean

    fun isDingzhiChannel(): Boolean

    fun <T> getExtraInfo(key: String?): T
}
