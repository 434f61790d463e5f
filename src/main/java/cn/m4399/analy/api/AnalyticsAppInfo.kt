/*
 * Holds an app's version name, version code and package name as mutable strings.
 */
package cn.m4399.analy.api

class AnalyticsAppInfo(var versionName: String, var versionCode: String, var packageName: String)
