/*
 * Resolves the Activity behind a Context by unwrapping theme and tint wrappers recursively through
 * their base contexts; null, or any other kind of context, yields null.
 */
package com.m4399.gamecenter.fastplay.common.utils

import android.app.Activity
import android.content.Context
import android.support.v7.view.ContextThemeWrapper
import android.support.v7.widget.TintContextWrapper

object ActivityUtils {
    @JvmStatic
    fun getActivity(context: Context?): Activity? {
        if (context == null) return null
        var activity: Activity? = null
        if (context is Activity) {
            activity = context
        } else if (context is ContextThemeWrapper) {
            // Recursion continues until a plain Activity or an unrecognized wrapper is reached.
            activity = getActivity(context.baseContext)
        } else if (context is android.view.ContextThemeWrapper) {
            activity = getActivity(context.baseContext)
        } else if (context is TintContextWrapper) {
            activity = getActivity(context.baseContext)
        }
        return activity
    }
}
