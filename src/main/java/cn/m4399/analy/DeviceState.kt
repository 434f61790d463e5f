/*
 * Holds a device snapshot that round-trips through JSON under the JsonField names. It covers
 * emulator, HarmonyOS, root and Xposed flags, screen sizes, identifiers, hardware details and the
 * user agent. parseFrom fills the fields through JsonConverter, and toJsonObject builds a new
 * object through JsonSerializer.
 */
package cn.m4399.analy

class DeviceState : JsonConvertible {
    /**
     * The JSON key is the JsonField name, not the property name, so isEmulator is written as
     * emulator.
     */
    @JsonField(name = "emulator")
    var isEmulator = false

    @JsonField(name = "harmonyOS")
    var isHarmonyOS = false

    /**
     * The real screen sizes are kept as fields separate from screenWidth and screenHeight, and all
     * four start at 0.
     */
    @JsonField(name = "realScreenHeight")
    var realScreenHeight = 0

    @JsonField(name = "realScreenWidth")
    var realScreenWidth = 0

    // Rooted info.
    @JsonField(name = "root")
    var isRoot = false

    @JsonField(name = "xposed")
    var isXposed = false

    /**
     * String fields start empty and are only filled from the JSON or by assignment.
     */
    @JsonField(name = "distinctId")
    var distinctId = ""

    @JsonField(name = "sid")
    var sid = ""

    @JsonField(name = "oaid")
    var oaid = ""

    @JsonField(name = "vaid")
    var vaid = ""

    @JsonField(name = "aaid")
    var aaid = ""

    @JsonField(name = "imei")
    var imei = ""

    @JsonField(name = "imsi")
    var imsi = ""

    @JsonField(name = "mac")
    var mac = ""

    @JsonField(name = "androidId")
    var androidId = ""

    @JsonField(name = "model")
    var model = ""

    @JsonField(name = "brand")
    var brand = ""

    @JsonField(name = "manufacturer")
    var manufacturer = ""

    @JsonField(name = "system")
    var system = ""

    @JsonField(name = "cpu")
    var cpu = ""

    @JsonField(name = "ram")
    var ram = ""

    @JsonField(name = "rom")
    var rom = ""

    @JsonField(name = "screenWidth")
    var screenWidth = 0

    @JsonField(name = "screenHeight")
    var screenHeight = 0

    @JsonField(name = "userAgent")
    var userAgent = ""

    override fun parseFrom(jsonObject: JsonObject) {
        JsonConverter.fillFromJson(this, jsonObject)
    }

    override fun toJsonObject(): JsonObject {
        return JsonSerializer.serialize(this)
    }
}
