/*
 * Carries an app environment string and a user agent, both empty by default and set through
 * chained setters that return this.
 */
package cn.m4399.analy.api

class AnalyticsEnv {
    var appEnv: String = ""
    var userAgent: String = ""

    fun withAppEnv(appEnv: String): AnalyticsEnv {
        this.appEnv = appEnv
        return this
    }

    fun withUserAgent(userAgent: String): AnalyticsEnv {
        this.userAgent = userAgent
        return this
    }
}
