/*
 * A JSON object held as an insertion-ordered map. readFrom clears the map and fills it with values
 * from JsonValueReader, and writeTo writes the entries back in the same order.
 */
package cn.m4399.analy

import android.util.JsonReader
import android.util.JsonWriter

class JsonObject : JsonModel() {
    val entries = LinkedHashMap<String, Any?>()

    override fun readFrom(jsonReader: JsonReader) {
        entries.clear()
        jsonReader.beginObject()
        while (jsonReader.hasNext()) {
            val name = jsonReader.nextName()
            val value = JsonValueReader.readValue(jsonReader)
            // A repeated name keeps its first position in the LinkedHashMap but takes the last
            // value read.
            entries[name] = value
        }
        jsonReader.endObject()
    }

    override fun writeTo(jsonWriter: JsonWriter) {
        jsonWriter.beginObject()
        entries.forEach { (key, value) -> jsonWriter.name(key).writeValue(value!!) }
        jsonWriter.endObject()
    }

    operator fun get(key: String): Any? = entries[key]

    operator fun set(key: String, value: Any?) {
        entries[key] = value
    }

    fun containsKey(key: String): Boolean = entries.containsKey(key)
}
