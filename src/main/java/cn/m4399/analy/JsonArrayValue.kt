/*
 * Holds a list of JSON values. Reading replaces the contents with the parsed array elements, and
 * writing emits the items as an array in list order.
 */
package cn.m4399.analy

import android.util.JsonReader
import android.util.JsonWriter
import java.io.IOException

class JsonArrayValue : JsonModel() {
    val items = ArrayList<Any?>()

    fun push(item: Any?) = items.add(item)

    @Throws(IOException::class)
    override fun readFrom(jsonReader: JsonReader) {
        // Clearing first means reading into the same instance twice does not mix in old items.
        items.clear()
        jsonReader.beginArray()
        while (jsonReader.hasNext()) {
            val item = JsonValueReader.readValue(jsonReader)
            items.add(item)
        }
        jsonReader.endArray()
    }

    override fun writeTo(jsonWriter: JsonWriter) {
        jsonWriter.beginArray()
        for (item in items) {
            jsonWriter.writeValue(item!!)
        }
        jsonWriter.endArray()
    }
}
