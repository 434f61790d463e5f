/*
 * Lifts hidden-API call restrictions from API 28 on by trying exemption strategies in order until
 * one reports success. Once that happens, exempted stays true and later calls return true without
 * trying again. Below API 28 it always returns true.
 */
package com.m4399.hotfix.utils.reflect.hiddenapi

import hotfix.DexApiExemption
import hotfix.ExemptionApi
import hotfix.Logger

import android.content.Context
import android.os.Build

/**
 * 隐藏API限制解除
 */
object HiddenApi {

    /** 是否已校验解除限制 */
    private var exempted = false

    /**
     * 解除限制
     */
    fun exempt(context: Context? = null): Boolean {
        //如果sdk < 28 都无需处理，首次调用后会记录
        return if (!exempted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //首先依次尝试各种解除隐藏API的方法
            val impls = arrayOf<ExemptionApi>(
                DoubleReflectImpl(),//双重反射
                DexApiExemption(),
            )
            // The order of the list decides which strategy wins; one that throws is logged and the
            // next one is tried.
            for (impl in impls) {
                try {
                    // Each attempt overwrites the flag, so it ends false if every strategy fails,
                    // and a later call tries them all again.
                    exempted = impl.exempt(context)
                    if (exempted) {
                        Logger.warn("HiddenApi", "$impl 去除私有API禁止调用的限制 ")
                        break
                    }
                } catch (t: Throwable) {
                    Logger.warn("HiddenApi", "$impl 去除私有API禁止调用的限制错误", t)
                }
            }

            //全部方法都失败时返回 false
            exempted
        } else true
    }
}
