package cn.m4399.analy

import android.util.Pair

/** An ordered list of HTTP header names and their values. */
class HttpHeaders {
    /**
     * A list rather than a map, so repeated names and their order are kept.
     */
    val headers: MutableList<Pair<String, String>> = mutableListOf()

    fun add(name: String, value: String) {
        headers.add(Pair(name, value))
    }

    /**
     * Returns the first match only, by exact, case-sensitive name, or null if none.
     */
    val contentLength: String?
        get() {
            for (pair in headers) {
                if (pair.first == "Content-Length") {
                    return pair.second
                }
            }
            return null
        }
}
