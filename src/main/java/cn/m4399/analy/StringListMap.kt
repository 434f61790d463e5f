/*
 * Maps keys to lists of strings; forEachValue calls the listener once per value, so a key with
 * three values gives three calls and a key with an empty list gives none.
 */
package cn.m4399.analy

class StringListMap {
    val map = HashMap<String, ArrayList<String>>()

    fun forEachValue(foreachCallback: StringPairListener) {
        for ((key, values) in map) {
            for (value in values) {
                foreachCallback.onKeyValue(key, value)
            }
        }
    }
}
