/*
 * Checks whether a JsonObject holds a non-empty value at a dotted field path, and whether it holds
 * one at every path of a FieldMaskBuilder.
 */
package cn.m4399.analy

import java.util.regex.Pattern

internal fun JsonObject.matches(rule: FieldPath): Boolean {
    var matching = this
    var matchedObj: Any? = null
    // Splits on literal dots, e.g. "a.b.c" gives a, b and c; every segment except the last must
    // name a nested JsonObject.
    val rules = Pattern.compile("\\.").split(rule.fieldPath)
    for (ii in rules.indices) {
        val field = rules[ii]
        if (!matching.entries.containsKey(field)) {
            // The key does not exist.
            return false
        }
        val matched = matching.entries[field]!!
        if (ii < rules.size - 1) {
            // It should be a json object to continue going on.
            if (matched !is JsonObject) {
                return false
            }
            matching = matched
        }
        matchedObj = matched
    }

    // The final value passes if it is a non-empty string or any other value that is not null:
    // {"a":{"b":"x"}} matches "a.b", while "" or a JSON null there fails.
    return when (matchedObj) {
        is String -> (matchedObj as String).isNotEmpty()
        else -> matchedObj !is NullJsonAdapter && matchedObj != null
    }
}

internal fun JsonObject.matchesAll(rules: FieldMaskBuilder): Boolean {
    // An empty path list matches any object, since all() returns true when there are no elements.
    return rules.fieldPaths.all { this.matches(it) }
}
