/*
 * Exception carrying the raw arguments of a provider's onFailure callback. Its message is the tip
 * HttpResultTipUtils.getFailureTip builds from the application context, error, code and content,
 * and its cause is error.
 */
package com.m4399.gamecenter.fastplay.common.extension

import android.content.Context
import com.m4399.framework.BaseApplication
import com.m4399.gamecenter.fastplay.common.utils.HttpResultTipUtils
import org.json.JSONObject

class NetworkException(
    val error: Throwable?,
    val code: Int,
    val content: String?,
    val failureType: Int,
    val result: JSONObject?
) : RuntimeException(
    HttpResultTipUtils.getFailureTip(
        BaseApplication.getApplication() as Context,
        error,
        code,
        content
    ), error
)
