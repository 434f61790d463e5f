/*
 * Carries a uid and a vid, both empty by default and set through chained setters that return this.
 */
package cn.m4399.analy.api

class AnalyticsUser {
    var uid: String = ""
    var vid: String = ""

    fun withUid(uid: String): AnalyticsUser {
        this.uid = uid
        return this
    }

    fun withVid(vid: String): AnalyticsUser {
        this.vid = vid
        return this
    }
}
