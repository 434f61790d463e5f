/*
 * Describes the device and app as JSON. Each property is tied to its JSON key by @JsonField, and
 * the two JsonConvertible methods hand this object to JsonConverter.fillFromJson and
 * JsonSerializer.serialize.
 */
package cn.m4399.analy

class DeviceInfo : JsonConvertible {
    /**
     * Unlike ConfigData, these properties are public and non-null. They start as false or empty
     * strings instead of null.
     */
    @JsonField(name = "primaryNamespace")
    var primaryNamespace: Boolean = false

    @JsonField(name = "mediaId")
    var mediaId: String = ""

    @JsonField(name = "model")
    var model: String = ""

    @JsonField(name = "brand")
    var brand: String = ""

    @JsonField(name = "manufacturer")
    var manufacturer: String = ""

    @JsonField(name = "system")
    var system: String = ""

    @JsonField(name = "sdk")
    var sdk: String = ""

    @JsonField(name = "appVersionName")
    var appVersionName: String = ""

    @JsonField(name = "appVersionCode")
    var appVersionCode: String = ""

    @JsonField(name = "packageName")
    var packageName: String = ""

    override fun parseFrom(jsonObject: JsonObject) {
        JsonConverter.fillFromJson(this, jsonObject)
    }

    override fun toJsonObject(): JsonObject {
        return JsonSerializer.serialize(this)
    }
}
