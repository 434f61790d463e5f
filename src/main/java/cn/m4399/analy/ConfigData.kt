/*
 * Holds optional runtime settings that travel as JSON. Each property carries its JSON key in
 * @JsonField. parseFrom passes this object to JsonConverter.fillFromJson, and toJsonObject passes
 * it to JsonSerializer.serialize.
 */
package cn.m4399.analy

class ConfigData : JsonConvertible {
    /**
     * Every property starts null and has a private setter, so code outside the class can only read
     * it. A null means no value has been set for that key.
     */
    @JsonField(name = "cancelledEvents")
    var cancelledEvents: JsonArrayValue? = null
        private set

    @JsonField(name = "sendBatchNum")
    var sendBatchNum: Int? = null
        private set

    @JsonField(name = "sessionInterval")
    var sessionInterval: Int? = null
        private set

    @JsonField(name = "verifyVid")
    var verifyVid: Boolean? = null
        private set

    @JsonField(name = "sendInterval")
    var sendInterval: Int? = null
        private set

    @JsonField(name = "autoTrace")
    var autoTrace: Boolean? = null
        private set

    @JsonField(name = "debuggable")
    var debuggable: Boolean? = null
        private set

    @JsonField(name = "useHeartbeat")
    var useHeartbeat: Boolean? = null
        private set

    @JsonField(name = "queryInstalledApps")
    var queryInstalledApps: Boolean? = null
        private set

    override fun parseFrom(jsonObject: JsonObject) {
        JsonConverter.fillFromJson(this, jsonObject)
    }

    override fun toJsonObject(): JsonObject {
        return JsonSerializer.serialize(this)
    }
}
