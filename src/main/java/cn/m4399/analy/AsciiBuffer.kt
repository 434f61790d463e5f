/*
 * Growable byte buffer. bytes is the backing array and length is the count of bytes in use. Each
 * append grows the array to twice the needed size when it is too small.
 */
package cn.m4399.analy

import java.nio.charset.Charset

// The capacity argument is not used; the buffer always starts with 16 bytes.
class AsciiBuffer @JvmOverloads constructor(@Suppress("UNUSED_PARAMETER") capacity: Int = 0) {
    var bytes: ByteArray = ByteArray(16)
    var length = 0

    fun append(b: Byte): AsciiBuffer {
        if (length + 1 > bytes.size) {
            // Example: when length is 16 and the array holds 16, the new size is (16 + 1) shl 1 =
            // 34. Here shl binds after +.
            val newBytes = ByteArray(length + 1 shl 1)
            System.arraycopy(bytes, 0, newBytes, 0, length)
            bytes = newBytes
        }
        bytes[length++] = b
        return this
    }

    fun append(string: String): AsciiBuffer {
        // US-ASCII encoding replaces any non-ASCII character with '?', one byte per character.
        val srcBytes = string.toByteArray(ASCII_CHARSET)
        val srcLength = srcBytes.size
        if (srcLength > 0) {
            if (length + srcLength > bytes.size) {
                val newBytes = ByteArray(length + srcLength shl 1)
                System.arraycopy(bytes, 0, newBytes, 0, length)
                bytes = newBytes
            }
            System.arraycopy(srcBytes, 0, bytes, length, srcLength)
            length += srcLength
        }
        return this
    }

    fun write(src: ByteArray) {
        if (length + src.size > bytes.size) {
            // copyOf keeps the existing bytes and pads with zeros, the same doubling rule as the
            // appends.
            bytes = bytes.copyOf(length + src.size shl 1)
        }
        System.arraycopy(src, 0, bytes, length, src.size)
        length += src.size
    }

    fun append(asciiBuffer: AsciiBuffer) {
        val srcLength = asciiBuffer.length
        val srcBytes = asciiBuffer.bytes
        if (srcLength > 0) {
            if (length + srcLength > bytes.size) {
                val newBytes = ByteArray(length + srcLength shl 1)
                System.arraycopy(bytes, 0, newBytes, 0, length)
                bytes = newBytes
            }
            System.arraycopy(srcBytes, 0, bytes, length, srcLength)
            length += srcLength
        }
    }

    fun decodeRange(offset: Int, count: Int): String {
        // The bounds are checked only against the array size, not against length.
        return String(bytes, offset, count, ASCII_CHARSET)
    }

    override fun toString(): String {
        return String(bytes, 0, length, ASCII_CHARSET)
    }

    companion object {
        private val ASCII_CHARSET = Charset.forName("US-ASCII")
    }
}
