/*
 * Holds the device and environment attributes attached to each event, with each field serialized
 * under the key given by its NameAnnotation. initWithOptions fills the instance from the
 * initializer and from device APIs, and events take their own copies through copy().
 * updateNetworkType keeps a copy's network type and user agent in step with the shared instance in
 * AnalyticsRuntime.storage.userInfo. toJsonObject and parseFrom go through the reflection-based
 * serializer and converter, so the JSON keys come from the annotations, not the property names.
 */
package cn.m4399.analy

import android.content.Context
import android.os.Build
import cn.m4399.analy.api.MobileAnalytics

class DeviceEnvironment : AnalyticsInitializer, JsonConvertible, Cloneable {
    @field:NameAnnotation(name = "\$namespace")
    private var namespace: String = ""

    @field:NameAnnotation(name = "\$emulator")
    var emulator = false

    @field:NameAnnotation(name = "\$root")
    var root = false

    @field:NameAnnotation(name = "\$xposed")
    var xposed = false

    @field:NameAnnotation(name = "\$harmony_os")
    var isHarmonyOS = false

    @field:NameAnnotation(name = "\$screen_width")
    var screenWidth = 0

    @field:NameAnnotation(name = "\$screen_height")
    var screenHeight = 0

    @field:NameAnnotation(name = "\$real_screen_width")
    var realScreenWidth = 0

    @field:NameAnnotation(name = "\$real_screen_height")
    var realScreenHeight = 0

    @field:NameAnnotation(name = "\$network_type")
    var networkType: String = ""
        /**
         * Written only inside this class, by initWithOptions and updateNetworkType.
         */
        private set

    @field:NameAnnotation(name = "\$model")
    var model: String = ""

    @field:NameAnnotation(name = "\$brand")
    var brand: String = ""

    @field:NameAnnotation(name = "\$manufacturer")
    var manufacturer: String = ""

    @field:NameAnnotation(name = "\$system")
    var system: String = ""

    @field:NameAnnotation(name = "\$cpu")
    var cpu: String = ""

    @field:NameAnnotation(name = "\$ram")
    var ram: String = ""

    @field:NameAnnotation(name = "\$rom")
    var rom: String = ""

    @field:NameAnnotation(name = "\$sdk")
    var sdk: String = ""
        private set

    @field:NameAnnotation(name = "\$useragent")
    var userAgent: String = ""

    @field:NameAnnotation(name = "\$app_env")
    var appEnv: String = ""

    override fun initContext(context: Context) {
    }

    /**
     * Network type, SDK string, user agent, app env and namespace are always set. The device
     * fields below are filled only when the namespace is empty.
     */
    override fun initWithOptions(initializer: MobileAnalytics.Initializer) {
        AnalyticsGlobals.appContext.let { ctx ->
            networkType = NetworkUtils.getNetworkType(ctx)
            sdk = "2.3.1_220"
            initializer.env.let {
                userAgent = it.userAgent
                appEnv = it.appEnv
            }
            namespace = AnalyticsGlobals.namespace
            if (namespace.isEmpty()) {
                model = Build.MODEL
                brand = Build.BRAND
                manufacturer = Build.MANUFACTURER
                system = Build.VERSION.RELEASE
                cpu = DeviceUtils.getCpuModel()
                ram = DeviceUtils.getTotalMemory(ctx)
                rom = DeviceUtils.getTotalStorage()

                // The screen resolution is resolved once and cached.
                val resolution = if (ctx != null && DeviceUtils.cachedPair == null) {
                    DeviceUtils.resolveScreenSize(ctx, ctx.resources.displayMetrics).also {
                        DeviceUtils.cachedPair = it
                    }
                } else {
                    DeviceUtils.cachedPair
                }
                screenWidth = resolution.first
                screenHeight = resolution.second

                // Unlike the cached resolution above, the real size is queried on every call.
                DeviceUtils.getScreenSize(ctx).let { size ->
                    realScreenWidth = size.first
                    realScreenHeight = size.second
                }

                // A user agent supplied by the initializer env is kept; otherwise one is built
                // from the release and model that were just read.
                if (userAgent.isEmpty()) {
                    userAgent =
                        "Analytics/2.3.1 (Linux; Android ${system}; ${model} Build/${Build.ID})"
                }

                // HarmonyOS is detected by the presence of its system version class.
                isHarmonyOS = try {
                    Class.forName("ohos.system.version.SystemVersion")
                    true
                } catch (e: Throwable) {
                    false
                }
            }
        }
    }

    /**
     * Object.clone makes a shallow copy; every field here is a primitive or an immutable String.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    fun copy(): DeviceEnvironment {
        return clone() as DeviceEnvironment
    }

    fun updateNetworkType() {
        AnalyticsRuntime.storage.let { storage ->
            if (this == storage.userInfo) {
                networkType = NetworkUtils.getNetworkType(AnalyticsGlobals.appContext)
            } else {
                // Refresh the shared env first, then copy its values.
                storage.userInfo.updateNetworkType()
                networkType = storage.userInfo.networkType

                // The user agent is copied as well, so a copy also picks up the shared instance's
                // current user agent.
                userAgent = storage.userInfo.userAgent
            }
        }
    }

    override fun toJsonObject(): JsonObject {
        return JsonSerializer.serialize(this)
    }

    override fun parseFrom(jsonObject: JsonObject) {
        JsonConverter.fillFromJson(this, jsonObject)
    }
}
