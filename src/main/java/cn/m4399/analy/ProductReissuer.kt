/*
 * Decides whether events need resending and holds the ones whose retries ran out until they can be
 * resent. enqueueProduct, reached through isValid, checks the serialized event for a vid, an sid
 * and any rule registered for its name, and counts failed checks per event. flushReissues runs
 * periodically on the work handler. It hands queued events that now pass to productFlusher, tagged
 * as reissues.
 */
package cn.m4399.analy

import android.content.Context
import cn.m4399.analy.api.MobileAnalytics
import java.util.LinkedList

/**
 * 事件重发器
 */
class ProductReissuer(val productFlusher: EventCache) : EventSink<Event> {
    var reissueRequiresVid = false
    val vidMask = FieldMaskBuilder()
        .addFieldPath("userinfo.vid")
    val sidMask = FieldMaskBuilder()
        .addFieldPath("userinfo.\$sid")
    val eventRules = mutableMapOf<String, FieldMaskBuilder>()
    /**
     * Failed-check counts per event. An entry is removed once the event is accepted or queued.
     */
    val retryCounts = mutableMapOf<Event, Int>()
    val maxRetries = 20
    val reissueList = LinkedList<Event>()
    val delayMillis = 500L

    override fun registerListener(name: String, rules: FieldMaskBuilder) {
        eventRules[name] = rules
    }

    override fun isValid(tracker: Event): Boolean {
        val product = tracker
        return enqueueProduct(product)
    }

    fun flushReissues() {
        val iterator = reissueList.iterator()
        while (iterator.hasNext()) {
            val product = iterator.next()
            // stop() runs on every queued event on each pass, including those that stay queued.
            product.stop()
            val tree = JsonSerializer.serialize(product)
            if (tree.matchesAll(vidMask)) {
                if (tree.matchesAll(sidMask)) {
                    val shouldReissue = eventRules[product.name]
                        ?.let { tree.matchesAll(it) }
                        ?: true
                    if (shouldReissue) {
                        iterator.remove()
                        val extProperties = JsonObject()
                        extProperties.entries["info"] = "reissue"
                        // 标记是重发事件
                        product.putJsonObject("ext", extProperties)
                        // The event leaves the list before it is handed on, so it is sent once
                        // from here.
                        productFlusher.addProduct(product)
                    }
                }
            }
        }
    }

    fun enqueueProduct(product: Event): Boolean {
        val tree = JsonSerializer.serialize(product)
        val hasVid = tree.matchesAll(vidMask)
        var needReissue = false
        // 要求 vid 时，没有 vid 的事件不处理
        if (!hasVid && reissueRequiresVid) return false

        // With maxRetries 20, an event lacking an sid returns false 20 times, reaching counts 1 to
        // 20. The 21st call sees 20, queues the event and returns true.
        val reissueTimes = retryCounts[product] ?: 0
        if (reissueTimes >= maxRetries) {
            // 超过最大重发次数，缓存起来以后重发
            reissueList.add(product)
            needReissue = true
        } else {
            if (hasVid) {
                if (tree.matchesAll(sidMask)) {
                    // 按事件名查找注册的重发规则，没有规则时直接重发
                    needReissue = eventRules[product.name]
                        ?.let { tree.matchesAll(it) }
                        ?: true
                }
            }
        }
        if (needReissue) {
            // 清除重发次数
            retryCounts.remove(product)
        } else {
            // 记录重发次数
            retryCounts[product] = reissueTimes + 1
        }
        return needReissue
    }

    override fun initWithOptions(initializer: MobileAnalytics.Initializer) {
        reissueRequiresVid = AnalyticsGlobals.sdkConfig.reissueRequiresVid
        // Flushing first runs 500 ms after init on the work handler. reissueRequiresVid is read
        // once here.
        val task = PeriodicTask(Runnable { flushReissues() }, AnalyHandler.workHandler, delayMillis)
        AnalyHandler.workHandler.postDelayed(task, delayMillis)
    }

    override fun initContext(context: Context) {
    }
}
