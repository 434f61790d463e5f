/*
 * Singleton that reads or writes a JSON null. JsonValueReader returns it for NULL tokens.
 */
package cn.m4399.analy

import android.util.JsonReader
import android.util.JsonWriter

object NullJsonAdapter : JsonModel() {
    override fun readFrom(jsonReader: JsonReader) {
        jsonReader.nextNull()
    }

    override fun writeTo(jsonWriter: JsonWriter) {
        jsonWriter.nullValue()
    }
}
