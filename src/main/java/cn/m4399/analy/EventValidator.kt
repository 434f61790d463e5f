/*
 * Accepts an event only when both its vid and its sid are non-empty; the init hooks do nothing.
 */
package cn.m4399.analy

import android.content.Context
import cn.m4399.analy.api.MobileAnalytics

class EventValidator : EventSink<AnalyticsEvent> {
    /**
     * Registering a listener always throws.
     */
    override fun registerListener(name: String, rules: FieldMaskBuilder): Unit = throw UnsupportedOperationException()

    override fun isValid(product: AnalyticsEvent): Boolean {
        return product.vid.isNotEmpty() && product.sid.isNotEmpty()
    }

    override fun initWithOptions(initializer: MobileAnalytics.Initializer) {
    }

    override fun initContext(context: Context): Unit {
    }


}
