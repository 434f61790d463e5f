/*
 * A static facade for the analytics runtime, callable from Java. Setup goes through
 * ProviderHolder.defaultProvider, either from preInitialize or from the nested Initializer, which
 * hands its collected user, media, env and options objects to the provider. Global properties have
 * their names checked by NameChecker and are then posted to PropertyRegistry. State export reads
 * AnalyticsRuntime.storage and either compresses it for URL transport or copies it into a
 * DeviceState, which is encrypted under an "encrypted:" prefix that setState recognizes. flush
 * drains both the event and profile channels.
 */
package cn.m4399.analy.api

import android.content.Context
import cn.m4399.analy.AnalyHandler
import cn.m4399.analy.AnalyticsRuntime
import cn.m4399.analy.AnalyticsProvider
import cn.m4399.analy.DesCipher
import cn.m4399.analy.DeviceState
import cn.m4399.analy.JsonSerializer
import cn.m4399.analy.Logger
import cn.m4399.analy.MiitIdLoader
import cn.m4399.analy.NameChecker
import cn.m4399.analy.PayloadCodec
import cn.m4399.analy.ProfileJsonLoader
import cn.m4399.analy.AnalyticsCore as PropertyRegistry
import cn.m4399.analy.ProviderHolder
import java.net.URLEncoder

/**
 * Has no instance members; all behaviour sits in the companion object and the nested Initializer.
 */
class MobileAnalytics {
    companion object {
        /**
         * 获取 SDK 版本号
         */
        @JvmStatic
        fun getVersion(): String {
            return "2.3.1+220"
        }

        /**
         * 预初始化
         */
        @JvmStatic
        @JvmOverloads
        fun preInitialize(context: Context, namespace: String = "") {
            try {
                // Any Throwable is logged and swallowed, so the caller gets no signal from this
                // call about whether pre-initialization worked.
                ProviderHolder.defaultProvider.preInit(context, namespace)
            } catch (t: Throwable) {
                Logger.logThrowable(t)
            }
        }

        /**
         * 是否已经初始化
         */
        @JvmStatic
        fun isInited(): Boolean {
            // Reads the same default provider that preInitialize and Initializer.initialize work
            // on.
            return ProviderHolder.defaultProvider.initialized
        }

        /**
         * 释放 SDK 资源（当前无需执行任何操作）。
         */
        @JvmStatic
        fun release() {
        }

        /**
         * 获取透传数据（经编码后再进行 URL 编码）。
         */
        @JvmStatic
        fun getThroughData(): String {
            // The whole storage snapshot is turned into JSON, compressed and encoded by
            // PayloadCodec, then URL-encoded so the result can sit in a query string.
            val state = AnalyticsRuntime.storage.toJsonObject().toJsonString("")
            val serialized = PayloadCodec.encodeCompressed(state, false)
            return URLEncoder.encode(serialized)
        }

        /**
         * 获取指定字段的透传数据（经编码后再进行 URL 编码）。
         */
        @JvmStatic
        fun getThroughData(names: List<String>): String {
            // Only the listed names are taken, via filterParams, whose string output is fed into
            // the same compress-then-URL-encode pipeline as the no-argument overload.
            val state = AnalyticsProvider.filterParams(names)
            val serialized = PayloadCodec.encodeCompressed(state, false)
            return URLEncoder.encode(serialized)
        }

        /**
         * 获取基础信息
         */
        @JvmStatic
        fun getBasicInfo(): String {
            // Produces the same JSON that getThroughData() encodes, returned without compression
            // or URL encoding.
            val basic = AnalyticsRuntime.storage.toJsonObject().toJsonString("")
            return basic
        }

        /**
         * 获取基础信息
         */
        @JvmStatic
        fun getBasicInfo(names: List<String>): String {
            // Returns the filterParams output as is, the same text that getThroughData(names) goes
            // on to encode.
            return AnalyticsProvider.filterParams(names)
        }

        /**
         * 获取元状态：当前设备信息，加密后返回。
         */
        @JvmStatic
        fun getState(): String {
            // A fresh DeviceState is filled field by field from storage; any DeviceState field not
            // assigned below keeps its default value.
            val deviceInfo = DeviceState()
            AnalyticsRuntime.storage.run {
                // Identifier fields are copied from appInfo.
                appInfo.run {
                    deviceInfo.distinctId = distinctId
                    deviceInfo.sid = sid
                    deviceInfo.oaid = oaid
                    deviceInfo.vaid = vaid
                    deviceInfo.aaid = aaid
                    deviceInfo.imei = imei
                    deviceInfo.imsi = imsi
                    deviceInfo.mac = mac
                    deviceInfo.androidId = androidId
                }

                // Hardware, screen and environment flags are copied from userInfo; root, emulator
                // and xposed land in the isRoot, isEmulator and isXposed fields.
                userInfo.run {
                    deviceInfo.model = model
                    deviceInfo.brand = brand
                    deviceInfo.manufacturer = manufacturer
                    deviceInfo.system = system
                    deviceInfo.cpu = cpu
                    deviceInfo.ram = ram
                    deviceInfo.rom = rom
                    deviceInfo.screenWidth = screenWidth
                    deviceInfo.screenHeight = screenHeight
                    deviceInfo.realScreenWidth = realScreenWidth
                    deviceInfo.realScreenHeight = realScreenHeight
                    deviceInfo.userAgent = userAgent
                    deviceInfo.isRoot = root
                    deviceInfo.isEmulator = emulator
                    deviceInfo.isXposed = xposed
                    deviceInfo.isHarmonyOS = isHarmonyOS
                }
            }

            val state = JsonSerializer.serialize(deviceInfo).toJsonString("")
            // The prefix marks the output as ciphertext; setState checks for exactly this literal,
            // so the two strings must stay identical.
            return "encrypted:" + DesCipher.encrypt(state)
        }

        /**
         * 保存元状态：支持明文或带 "encrypted:" 前缀的加密内容。
         */
        @JvmStatic
        fun setState(state: String) {
            try {
                // Only prefixed input is decrypted. For example, "encrypted:XYZ" decrypts "XYZ",
                // while a plain JSON string is passed through unchanged.
                val stateJson: String = if (state.startsWith("encrypted:")) {
                    DesCipher.decrypt(state.substringAfter("encrypted:"))
                } else {
                    state
                }

                // Errors from decryption or parsing are caught below and logged, not thrown to the
                // caller.
                ProfileJsonLoader.populateFromJson(stateJson)
            } catch (e: Exception) {
                Logger.logError(e)
            }
        }

        /**
         * 设置应用环境
         */
        @JvmStatic
        fun setAppEnv(appEnv: String) {
            // The app env goes to AnalyticsRuntime.registry, while uid and vid go to
            // PropertyRegistry (AnalyticsCore imported under that alias).
            AnalyticsRuntime.registry.setAppEnv(appEnv ?: "")
        }

        /**
         * 设置用户 ID
         */
        @JvmStatic
        fun setUid(uid: String) {
            PropertyRegistry.setUid(uid ?: "")
        }

        /**
         * 设置应用自定义的 User-Agent
         */
        @JvmStatic
        fun setUserAgent(userAgent: String) {
            AnalyticsRuntime.registry.setUserAgent(userAgent ?: "")
        }

        /**
         * 设置 vid
         */
        @JvmStatic
        fun setVid(vid: String) {
            PropertyRegistry.setVid(vid ?: "")
        }

        /**
         * 注入 MIIT 设备标识信息（oaid 等）
         */
        @JvmStatic
        fun setAnalyticsMiitMdid(analyticsMiitMdid: AnalyticsMiitMdid) {
            // 如果 provider 的 init 方法已经执行过，通知使用到 MdidData 的模块去获取 MdidData
            MiitIdLoader.firstProvider.let { initProvider ->
                synchronized(initProvider) {
                    // Done under the provider's lock so the stored result and the notified flag
                    // change together. compareAndSet lets the callback fire at most once. If no
                    // callback is set yet, only the result is stored and notified stays false.
                    initProvider.result = analyticsMiitMdid
                    // notify provider init done
                    if (analyticsMiitMdid != null && initProvider.callback != null && initProvider.notified.compareAndSet(false, true)) {
                        initProvider.callback?.onResult(initProvider.result);
                    }
                }
            }
        }

        /**
         * 延迟设置属性，属性值通过 getter 获取，支持自定义读写类型。
         */
        @JvmStatic
        fun late(name: String, mutable: Boolean, mobilePropertyGetter: MobilePropertyGetter<*>) {
            // An invalid name is dropped silently, as in every put overload. The getter is handed
            // over for later use instead of being read now.
            if (NameChecker.isValid(name) && mobilePropertyGetter != null) {
                PropertyRegistry.postSetLateBoolean(name, mutable, mobilePropertyGetter)
            }
        }

        /**
         * 设置值 integer
         */
        @JvmStatic
        fun put(name: String, value: Int) {
            if (NameChecker.isValid(name)) {
                // Unlike the other overloads, postSetInt takes the value before the name.
                PropertyRegistry.postSetInt(value, name)
            }
        }

        /**
         * 设置值 float
         */
        @JvmStatic
        fun put(name: String, value: Float) {
            if (NameChecker.isValid(name)) {
                // Same pattern for every put overload: the name is checked, then the value is
                // posted to PropertyRegistry.
                PropertyRegistry.postSetFloat(name, value)
            }
        }

        /**
         * 设置值 double
         */
        @JvmStatic
        fun put(name: String, value: Double) {
            if (NameChecker.isValid(name)) {
                PropertyRegistry.postSetDouble(name, value)
            }
        }

        /**
         * 设置值 long
         */
        @JvmStatic
        fun put(name: String, value: Long) {
            if (NameChecker.isValid(name)) {
                PropertyRegistry.postSetLong(name, value)
            }
        }

        /**
         * 设置值 boolean
         */
        @JvmStatic
        fun put(name: String, value: Boolean) {
            if (NameChecker.isValid(name)) {
                PropertyRegistry.postSetBoolean(name, value)
            }
        }

        /**
         * 设置值 string
         */
        @JvmStatic
        fun put(name: String, value: String) {
            if (NameChecker.isValid(name)) {
                PropertyRegistry.postSetString(name, value)
            }
        }

        /**
         * 刷新事件通道与用户属性通道
         */
        @JvmStatic
        fun flush() {
            // The event channel is flushed before the profile channel.
            AnalyticsRuntime.eventChannel.flush()
            AnalyticsRuntime.profileChannel.flush()
        }
    }

    /**
     * A mutable builder whose four parts start as default instances. Each with* method replaces
     * one part and returns this for chaining.
     */
    class Initializer {
        var user: AnalyticsUser = AnalyticsUser()
        var media: AnalyticsMedia = AnalyticsMedia()
        var env: AnalyticsEnv = AnalyticsEnv()
        var options: AnalyticsOptions = AnalyticsOptions()

        fun withUser(user: AnalyticsUser): Initializer {
            this.user = user
            return this
        }

        fun withMedia(media: AnalyticsMedia): Initializer {
            this.media = media
            return this
        }

        fun withEnv(env: AnalyticsEnv): Initializer {
            this.env = env
            return this
        }

        fun withOptions(options: AnalyticsOptions): Initializer {
            this.options = options
            return this
        }

        fun initialize() {
            try {
                // Only Exceptions are caught here, while preInitialize catches every Throwable.
                ProviderHolder.defaultProvider.init(this)
            } catch (e: Exception) {
                Logger.logThrowable(e)
            }
        }

        fun initializeAsync() {
            // The posted task calls initialize on this same builder when it runs on the work
            // handler, so changes made before that moment are the ones it sees.
            AnalyHandler.workHandler.post { initialize() }
        }
    }
}
