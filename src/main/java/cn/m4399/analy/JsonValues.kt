/*
 * Writes one supported value to a JsonWriter by its runtime type, recursing into JsonObject and
 * JsonArrayValue. An Int or Float matches no branch and throws SdkException.
 */
package cn.m4399.analy

import android.util.JsonWriter
import java.io.IOException

@Throws(IOException::class)
fun JsonWriter.writeValue(value: Any) {
    when (value) {
        is Boolean -> this.value(value)
        is Long -> this.value(value)
        is Double -> this.value(value)
        is String -> this.value(value)
        is JsonObject -> value.writeTo(this)
        is JsonArrayValue -> value.writeTo(this)
        is NullJsonAdapter -> this.nullValue()
        else -> throw SdkException("the value type not supported: $value")
    }
}
