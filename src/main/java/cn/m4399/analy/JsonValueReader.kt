package cn.m4399.analy

import android.util.JsonReader
import android.util.JsonToken

/**
 * A type adapter for value in json object or json array.
 *
 */
object JsonValueReader {
    /**
     * Reads a value from the given [JsonReader].
     *
     * @param reader The reader.
     * @see JsonObject.entries
     */
    fun readValue(reader: JsonReader): Any {
        return when (val token = reader.peek()) {
            JsonToken.BOOLEAN -> reader.nextBoolean()
            // Returns the singleton so the result type stays non-null.
            JsonToken.NULL -> NullJsonAdapter.apply { reader.nextNull() }
            JsonToken.NUMBER -> {
                val valueStr = reader.nextString()
                // Values with a dot become Double, others Long: "5" gives 5L, "5.0" gives 5.0. A
                // value that is not a valid Long, like "1e5", becomes Double.
                if (valueStr.contains(".")) valueStr.toDouble() else valueStr.toLongOrNull() ?: valueStr.toDouble()
            }
            JsonToken.STRING -> reader.nextString()
            // Nested objects and arrays recurse through readValue.
            JsonToken.BEGIN_OBJECT -> JsonObject().apply { readFrom(reader) }
            JsonToken.BEGIN_ARRAY -> JsonArrayValue().apply { readFrom(reader) }
            else -> throw SdkException("current token not match: $token")
        }
    }
}
