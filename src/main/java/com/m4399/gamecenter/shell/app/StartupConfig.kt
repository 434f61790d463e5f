/*
 * Startup configuration that passes channel, version and environment values through from
 * FastPlayEnvironment. Numeric fields fall back to fixed values when parsing throws. All the
 * feature flags are fixed to false, and push keys and extra info are empty.
 */
package com.m4399.gamecenter.shell.app

import android.text.TextUtils

import com.framework.swapper.interfaces.IStartupConfig
import com.framework.utils.NumberUtils
import com.m4399.gamecenter.fastplay.common.FastPlayEnvironment

/**
 * desc: 应用启动配置信息
 */
object StartupConfig : IStartupConfig {

    override val channel: String
        get() = FastPlayEnvironment.channel

    override val versionCode: Int
        get() {
            // If NumberUtils throws, the version code is 0.
            return try {
                NumberUtils.toInt(FastPlayEnvironment.versionCode)
            } catch (ex: Throwable) {
                0
            }
        }

    override fun isDingzhiChannel(): Boolean {
        return false
    }

    override val versionName: String
        get() = FastPlayEnvironment.versionName

    override val releaseMode: Int
        get() {
            // An empty releaseModel gives 1, and so does a thrown parse. For example, "" gives 1
            // and "2" gives 2.
            return try {
                if (TextUtils.isEmpty(FastPlayEnvironment.releaseModel))
                    1
                else
                    NumberUtils.toInt(FastPlayEnvironment.releaseModel)
            } catch (ex: Throwable) {
                1
            }
        }

    override val defaultEnv: String
        get() = if (TextUtils.isEmpty(FastPlayEnvironment.apiEnv)) "online" else FastPlayEnvironment.apiEnv

    override val pushKeysDescription: String
        get() = ""

    override val isOpenUmeng: Boolean
        get() = false

    override val isLeakCanary: Boolean
        get() = false

    override val isDebug: Boolean
        get() = false

    override val isWriteLog: Boolean
        get() = false

    override val isVerifyChannel: Boolean
        get() = false

    override fun <T : Any?> getExtraInfo(key: String?): T {
        // Returns "" for every key. The cast to T is unchecked, so it only suits callers whose T
        // can hold a String.
        return "" as T
    }

    override val isShowLaunchGuide: Boolean
        get() = false

}
