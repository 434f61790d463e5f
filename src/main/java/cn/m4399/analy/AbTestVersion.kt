/*
 * Holds one A/B test payload: a list of experiment groups and a map of variable values, read from
 * the "group_info" and "variables" keys shown above. The collections are concurrent so other
 * threads can read them while they are replaced.
 */
package cn.m4399.analy

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * {
 *     "group_info": [
 *         {
 *           "exp": "floating_icon_test",
 *           "layer": "client_test_1",
 *           "group": "floating_top"
 *         }
 *     ],
 *     "variables": {
 *         "var_1": "a",
 *         "var_2": "b",
 *         "var_3": "c",
 *         "var_4": {"a": "d"},
 *         "var_5": 5
 *     }
 * }
 *
 */
class AbTestVersion: JsonConvertible, Cloneable {
    // 实验分组信息
    var groups: MutableList<AbTestExperiment> = CopyOnWriteArrayList()

    // 变量列表
    var variables: MutableMap<String, Any?> = ConcurrentHashMap()

    /**
     * Both collections are cleared first, so a key missing from the input leaves that part empty
     * instead of keeping old data.
     */
    override fun parseFrom(jsonObject: JsonObject) {
        groups.clear()
        variables.clear()

        jsonObject.entries["group_info"]?.let {
            // "group_info" must be a JsonArrayValue of JsonObjects; any other shape throws a
            // ClassCastException.
            val valueArray = it as JsonArrayValue
            for (i in valueArray.items.indices) {
                val exp = AbTestExperiment()
                exp.parseFrom(valueArray.items[i] as JsonObject)
                groups.add(exp)
            }
        }
        jsonObject.entries["variables"]?.let {
            variables.putAll(LinkedHashMap((it as JsonObject).entries))
        }
    }

    override fun toJsonObject(): JsonObject {
        val obj = JsonObject()
        obj.entries["group_info"] = SingletonHolder.sharedHelper.toJsonArray(groups)
        obj.entries["variables"] = SingletonHolder.sharedHelper.toJsonObject2(variables)
        return obj
    }

    /**
     * Groups are deep-copied through AbTestExperiment.clone. Variables get only a new HashMap, so
     * nested values such as a JsonObject are shared with the original.
     */
    public override fun clone(): AbTestVersion {
        val nc = super.clone() as AbTestVersion
        nc.groups = ArrayList(groups.size)
        for (exp in groups) {
            nc.groups.add(exp.clone())
        }
        nc.variables = HashMap(variables)
        return nc
    }
}
