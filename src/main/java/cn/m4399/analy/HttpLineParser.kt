/*
 * Scans ASCII bytes through a shared AsciiCursor to find HTTP line tokens. Each reader moves the
 * cursor only on success, and it leaves the cursor on the terminator itself. A caller must step
 * past the terminator, for example with skipCrlf after readLine, before the next read. state and
 * pendingLength hold parse progress that the socket channels check at end of stream.
 */
package cn.m4399.analy

class HttpLineParser(asciiBuffer: AsciiBuffer) {
    val buffer: AsciiCursor

    /**
     * The channels treat state 13 with a null pendingLength as a fully parsed response.
     */
    var state = 1
    val headerParser = RecordEntry()
    val statusParser = HttpHeaders()
    val chunkParser = DelegateHolder()
    var currentHeader = ""
    var pendingLength: Int? = null

    init {
        buffer = AsciiCursor(asciiBuffer)
    }

    // consumes a CR LF pair at the current position
    fun skipCrlf(): Boolean {
        var newPos = buffer.position
        // Both bytes must be present. With fewer than two bytes left it returns false and leaves
        // the position unchanged.
        if (newPos + 1 < buffer.buffer.length) {
            if (buffer.buffer.bytes[newPos] == 13.toByte() && buffer.buffer.bytes[newPos + 1] == 10.toByte()) {
                newPos += 2
                buffer.position = newPos
                return true
            }
        }
        return false
    }

    fun readLine(): String? {
        val startIndex = buffer.position
        // The scan stops one byte short of the end so that index + 1 stays in range. A CR as the
        // last byte is not a match, and null comes back until more bytes arrive. For example, "GET
        // / HTTP/1.1\r\n" read from position 0 returns "GET / HTTP/1.1" and leaves the position at
        // 14.
        val endIndex = buffer.buffer.length - 1
        var index = startIndex
        var crlfIndex = -1
        while (index < endIndex) {
            if (buffer.buffer.bytes[index] == 13.toByte() && buffer.buffer.bytes[index + 1] == 10.toByte()) {
                crlfIndex = index
                break
            }
            index++
        }
        if (crlfIndex != -1) {
            buffer.position = crlfIndex
            return buffer.buffer.decodeRange(startIndex, crlfIndex - startIndex)
        }
        return null
    }

    fun readUntilByte(target: Byte): String? {
        val startIndex = buffer.position
        var spaceIndex = -1
        var index = startIndex
        // If target never appears, it returns null and the cursor stays put. For example,
        // "HTTP/1.1 200" with a space as target returns "HTTP/1.1" and leaves the position at 8.
        val endIndex = buffer.buffer.length
        while (index < endIndex) {
            if (buffer.buffer.bytes[index] == target) {
                spaceIndex = index
                break
            }
            index++
        }
        if (spaceIndex != -1) {
            buffer.position = spaceIndex
            return buffer.buffer.decodeRange(startIndex, spaceIndex - startIndex)
        }
        return null
    }

}
