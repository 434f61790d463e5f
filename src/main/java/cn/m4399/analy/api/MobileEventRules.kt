/*
 * Collects the required field paths for one event name in a FieldMaskBuilder and registers them
 * with AnalyticsRuntime.eventChannel on commit.
 */
package cn.m4399.analy.api

import cn.m4399.analy.AnalyticsRuntime
import cn.m4399.analy.FieldMaskBuilder

class MobileEventRules(private val eventName: String) {
    private val rules = FieldMaskBuilder()

    companion object {
        /**
         * 创建事件校验规则
         */
        @JvmStatic
        fun maker(eventName: String): MobileEventRules {
            return MobileEventRules(eventName)
        }
    }

    /**
     * 设置必须存在的属性名，会自动加上 "properties." 前缀
     */
    fun required(name: String): MobileEventRules {
        // For example, required("level") adds the path "properties.level".
        this.rules.addFieldPath("properties.$name")
        return this
    }

    fun commit() {
        AnalyticsRuntime.eventChannel.addRules(eventName, rules)
    }
}
