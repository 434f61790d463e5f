/*
 * Holds a parsed response made of a numeric code and a ConfigData payload. parseFrom fills it from
 * a JsonObject, and toJsonObject serializes it back.
 */
package cn.m4399.analy

import java.lang.reflect.InvocationTargetException

class ApiResponse : JsonConvertible {

    @JsonField(name = "code")
    var code: Int? = null
        private set
    @JsonField(name = "data")
    var data: ConfigData? = null
        private set

    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    override fun parseFrom(jsonObject: JsonObject) {
        JsonConverter.fillFromJson(this, jsonObject)
    }

    override fun toJsonObject(): JsonObject {
        return JsonSerializer.serialize(this)
    }
}
