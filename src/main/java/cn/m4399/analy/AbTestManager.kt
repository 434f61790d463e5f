/*
 * Mirrors experiment groups and tagged variables into the stored app info's abTestVersion.
 * updateGroups rebuilds both from a route table and a tag filter, and addVariable adds a new key
 * and enqueues a trigger event.
 */
package cn.m4399.analy

import android.text.TextUtils
import java.util.concurrent.CopyOnWriteArrayList

object AbTestManager {
    /**
     * The experiment variables, each with the tag it came with.
     */
    val abTestItems = CopyOnWriteArrayList<TaggedValue>()

    /**
     * Clears and refills groups and variables rather than merging them, so afterwards they reflect
     * only the route table and the items still in the list.
     */
    fun updateGroups(routeTable: RouteTable, tags: List<String>?) {
        // Experiment groups are placed into the app info.
        val groups = routeTable.routes.map { GroupItem(it.expression, it.group, it.layer) }
        val rex = groups.map {
            val r = AbTestExperiment()
            r.exp = it.expression
            r.layer = it.layer
            r.group = it.group
            r
        }

        val app = AnalyticsRuntime.storage.appInfo.abTestVersion
        app.groups.clear()
        app.groups.addAll(rex)

        // Dropping the items whose tag is listed.
        tags?.run {
            // A null or empty tags list removes nothing.
            if (isNotEmpty()) {
                val removedItems = abTestItems.filter {
                    contains(it.tag)
                }
                abTestItems.removeAll(removedItems)
            }
        }
        // If two items share a key, toMap keeps the later one in list order.
        val item = abTestItems.map { it.key to it.value }.toMap()

        val app1 = AnalyticsRuntime.storage.appInfo.abTestVersion
        app1.variables.clear()
        app1.variables.putAll(item)
    }

    fun addVariable(key: String, value: Any, tag: String) {
        val taggedValue = TaggedValue(key, value, tag)
        // A repeated key is ignored: the first value stays, and no event is sent.
        val index = abTestItems.find {
            TextUtils.equals(it.key, taggedValue.key)
        }
        if (index == null) {
            abTestItems.add(taggedValue)
            AnalyticsRuntime.storage.appInfo.abTestVersion.variables[taggedValue.key] = taggedValue.value
            AnalyticsRuntime.eventChannel.enqueue(Event("\$ABTestTrigger", false))
        }
    }
}
