/*
 * Registers DebugActivityCallbacks on the Application reached from the global app context.
 */
package cn.m4399.analy

import android.app.Activity
import android.app.Application
import android.content.Context

import cn.m4399.analy.api.MobileAnalytics

/**
 * The activity callbacks initializer.
 *
 */
class LifecycleCallbackInstaller(
) : AnalyticsInitializer {
    private val callbacks = DebugActivityCallbacks()

    override fun initWithOptions(initializer: MobileAnalytics.Initializer) {
        // If the context is neither an Activity nor an Application, this returns without
        // registering anything.
        val app = when (val context = AnalyticsGlobals.appContext) {
            is Activity -> context.application
            is Application -> context
            else -> return
        }
        app.registerActivityLifecycleCallbacks(callbacks)
    }

    override fun initContext(context: Context) {
        throw NullPointerException()
    }
}
