package cn.m4399.analy

import android.content.Context
import cn.m4399.analy.api.MobileAnalytics
import java.util.UUID

/**
 * A channel of products (events or profiles). Once the SDK is initialised, each product is
 * stamped on the work thread and stopped (ids and global properties merged); the sink then says
 * whether it may be stored now. A stored product goes to the cache, which uploads it; any other
 * is tried again later.
 */
class DataChannel<T : Tracker>(
    val name: String,
    val productClass: Class<T>,
    private val sink: EventSink<T>,
    private val cache: EventCache
) : AnalyticsInitializer {

    override fun initContext(context: Context) {
        cache.initContext(context)
        sink.initContext(context)
    }

    override fun initWithOptions(initializer: MobileAnalytics.Initializer) {
        cache.initWithOptions(initializer)
        sink.initWithOptions(initializer)
    }

    fun enqueue(product: T) = dispatch(product)

    fun send(product: T) = dispatch(product)

    fun dispatch(product: T) {
        val time = System.currentTimeMillis()
        AnalyticsRuntime.sessionState.runWhenReady(Runnable {
            product.setInterval(time)
            product.setTag(UUID.randomUUID().toString())
            store(product)
        })
    }

    private fun store(product: T) {
        product.stop()
        if (sink.isValid(product)) {
            cache.addProduct(product)
        } else {
            AnalyHandler.workHandler.postDelayed({ store(product) }, RETRY_DELAY)
        }
    }

    fun flush() {
        AnalyHandler.workHandler.post { cache.flush() }
    }

    fun addRules(eventName: String, rules: FieldMaskBuilder) {
        sink.registerListener(eventName, rules)
    }

    companion object {
        private const val RETRY_DELAY = 500L
    }
}
