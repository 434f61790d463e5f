/*
 * Hooks activity lifecycle tracking into analytics setup: the tracker is created with the module,
 * but it is registered only when the initializer's options enable autoViewStat.
 */
package cn.m4399.analy

import android.content.Context

import cn.m4399.analy.api.MobileAnalytics

class AutoViewStatModule : AnalyticsInitializer {
    val viewStat = ActivityLifecycleTracker()

    override fun initContext(context: Context) {
        throw NullPointerException()
    }

    override fun initWithOptions(initializer: MobileAnalytics.Initializer) {
        if (initializer.options.autoViewStat) {
            viewStat.register()
        }
    }
}
