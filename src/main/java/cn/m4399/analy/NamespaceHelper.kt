/*
 * Adds ":" and the current namespace to a key when a namespace is set; for example "uid" with
 * namespace "ns" becomes "uid:ns".
 */
package cn.m4399.analy

abstract class NamespaceHelper {
    companion object {
        @JvmStatic
        fun appendNamespace(key: String): String {
            var namespacedKey = key
            val namespace: String = AnalyticsGlobals.namespace
            if (namespace.isNotEmpty()) {
                namespacedKey += ":" + AnalyticsGlobals.namespace
            }
            return namespacedKey
        }
    }
}
