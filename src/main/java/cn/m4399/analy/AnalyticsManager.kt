/*
 * Gathers three info components and drives them together. Both init calls forward to each
 * component in the same fixed order, and toJsonObject flattens their serialized fields into one
 * object.
 */
package cn.m4399.analy

import android.content.Context

import cn.m4399.analy.api.MobileAnalytics

/**
 * Deals with information exporter for the current device.
 */
class AnalyticsManager : AnalyticsInitializer, JsonConvertible {
    val deviceInfo: AppInfo = AppInfo()
    val appInfo: DeviceUserInfo = DeviceUserInfo()
    val userInfo: DeviceEnvironment = DeviceEnvironment()

    override fun initWithOptions(initializer: MobileAnalytics.Initializer) {
        deviceInfo.initWithOptions(initializer)
        appInfo.initWithOptions(initializer)
        userInfo.initWithOptions(initializer)
    }

    override fun initContext(context: Context) {
        deviceInfo.initContext(context)
        appInfo.initContext(context)
        userInfo.initContext(context)
    }

    override fun toJsonObject(): JsonObject {
        val jsonObj = JsonObject()
        // Later putAll calls overwrite earlier keys, so on a duplicate name the third component's
        // value wins.
        jsonObj.entries.putAll(JsonSerializer.serialize(deviceInfo).entries)
        jsonObj.entries.putAll(JsonSerializer.serialize(appInfo).entries)
        jsonObj.entries.putAll(JsonSerializer.serialize(userInfo).entries)
        // Common
        jsonObj.entries["\$client_timestamp"] = System.currentTimeMillis()
        return jsonObj
    }

    override fun parseFrom(jsonObject: JsonObject) {
        JsonConverter.fillFromJson(this, jsonObject)
    }
}
