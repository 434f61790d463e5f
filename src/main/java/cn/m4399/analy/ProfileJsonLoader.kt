package cn.m4399.analy

import cn.m4399.analy.api.MobileAnalytics

/**
 * Loads a device state (the JSON that MobileAnalytics.getState gives, decrypted) into storage:
 * the ids into the device user info and the device fields into the device environment. Fields the
 * JSON leaves out keep their current values.
 */
object ProfileJsonLoader {
    fun populateFromJson(json: String) {
        val state = DeviceState()
        val current = DesCipher.decrypt(MobileAnalytics.getState().substringAfter("encrypted:"))
        state.parseFrom(JsonObject().apply { fromJson(current) })
        state.parseFrom(JsonObject().apply { fromJson(json) })
        AnalyticsRuntime.storage.appInfo.let {
            it.distinctId = state.distinctId
            it.sid = state.sid
            it.oaid = state.oaid
            it.vaid = state.vaid
            it.aaid = state.aaid
            it.imei = state.imei
            it.imsi = state.imsi
            it.mac = state.mac
            it.androidId = state.androidId
        }
        AnalyticsRuntime.storage.userInfo.let {
            it.model = state.model
            it.brand = state.brand
            it.manufacturer = state.manufacturer
            it.system = state.system
            it.cpu = state.cpu
            it.ram = state.ram
            it.rom = state.rom
            it.screenWidth = state.screenWidth
            it.screenHeight = state.screenHeight
            it.realScreenWidth = state.realScreenWidth
            it.realScreenHeight = state.realScreenHeight
            it.userAgent = state.userAgent
            it.root = state.isRoot
            it.emulator = state.isEmulator
            it.xposed = state.isXposed
            it.isHarmonyOS = state.isHarmonyOS
        }
    }
}
