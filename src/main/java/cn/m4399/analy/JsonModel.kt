/*
 * Base type for objects that read and write themselves through Android's streaming JSON reader and
 * writer. fromJson and toJsonString wrap a string in a reader or writer, call the subclass hook,
 * and then close it.
 */
package cn.m4399.analy

import android.util.JsonReader
import android.util.JsonWriter
import java.io.IOException
import java.io.StringReader
import java.io.StringWriter

abstract class JsonModel {
    @Throws(IOException::class)
    abstract fun readFrom(jsonReader: JsonReader)

    abstract fun writeTo(jsonWriter: JsonWriter)

    @Throws(IOException::class)
    fun fromJson(json: String) {
        val reader = JsonReader(StringReader(json))
        // The finally block closes the reader even if parsing throws. An error from close is
        // ignored so that it cannot replace the parse error.
        try {
            readFrom(reader)
        } finally {
            try {
                reader.close()
            } catch (ignored: Throwable) {
            }
        }
    }

    fun toJsonString(indent: String): String {
        val stringValueWriter = StringWriter()
        val writer = JsonWriter(stringValueWriter)
        writer.setIndent(indent)
        try {
            writeTo(writer)
        } finally {
            try {
                writer.close()
            } catch (ignored: Throwable) {
            }
        }
        // The buffer is read after the writer is closed.
        return stringValueWriter.toString()
    }

    /**
     * This is final, so every subclass prints through toJsonString with an empty indent, which
     * gives compact JSON.
     */
    final override fun toString(): String {
        return toJsonString("")
    }
}
