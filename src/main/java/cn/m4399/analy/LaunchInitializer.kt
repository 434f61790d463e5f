package cn.m4399.analy

import android.content.Context
import cn.m4399.analy.api.MobileAnalytics

/**
 * The launch step of start-up. The code names no work for it, so both steps do nothing.
 */
class LaunchInitializer : AnalyticsInitializer {
    val module: AnalyticsInitializer = this

    override fun initContext(context: Context) {}

    override fun initWithOptions(initializer: MobileAnalytics.Initializer) {}
}
