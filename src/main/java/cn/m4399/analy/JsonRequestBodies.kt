/*
 * Builds a JSON request body by serializing the object and copying its encoded bytes into a fresh
 * AsciiBuffer.
 */
package cn.m4399.analy

import java.nio.charset.Charset

object JsonRequestBodies {
    @JvmStatic
    fun toJsonBody(jsonObject: JsonObject): JsonRequestBody {
        val json = jsonObject.toJsonString("")
        val charset: Charset = ResponseBody.DEFAULT_CHARSET
        val buffer = AsciiBuffer(0)
        // Encode with the body charset and copy the bytes straight into the buffer.
        val jsonBytes = json.toByteArray(charset)
        val jsonLength = jsonBytes.size
        if (jsonLength > 0) {
            // The buffer starts with 16 bytes. For example, 20 JSON bytes grow it to (0 + 20) shl
            // 1 = 40.
            if (buffer.length + jsonLength > buffer.bytes.size) {
                val newBytes = ByteArray(buffer.length + jsonLength shl 1)
                System.arraycopy(buffer.bytes, 0, newBytes, 0, buffer.length)
                buffer.bytes = newBytes
            }
            System.arraycopy(jsonBytes, 0, buffer.bytes, buffer.length, jsonLength)
            buffer.length += jsonLength
        }
        // The content type names the same charset used for the bytes above.
        return JsonRequestBody(buffer, "application/json; charset=" + charset.name())
    }
}
