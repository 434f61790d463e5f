package cn.m4399.analy

internal class AsciiCursor(val asciiBuffer: AsciiBuffer) {
    /**
     * Mutable offset into asciiBuffer, starting at 0.
     */
    var position: Int = 0
}
