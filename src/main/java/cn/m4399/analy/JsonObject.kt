package cn.m4399.analy

import android.util.JsonReader
import android.util.JsonWriter

internal class JsonObject : JsonModel() {
    /**
     * Insertion order is kept, so writeTo emits keys in parse order.
     */
    val entries = LinkedHashMap<String, Any?>()

    override fun readFrom(jsonReader: JsonReader) {
        // Reuse replaces the old contents. On duplicate keys the later value wins.
        entries.clear()
        jsonReader.beginObject()
        while (jsonReader.hasNext()) {
            val name = jsonReader.nextName()
            val value = JsonValueReader.readValue(jsonReader)
            entries[name] = value
        }
        jsonReader.endObject()
    }

    override fun writeTo(jsonWriter: JsonWriter) {
        jsonWriter.beginObject()
        entries.forEach { (key, value) -> JsonValues.writeValue(jsonWriter.name(key), value) }
        jsonWriter.endObject()
    }
}
