/*
 * Pairs an AsciiBuffer with a mutable read position that starts at zero.
 */
package cn.m4399.analy

class AsciiCursor(val buffer: AsciiBuffer) {
    var position: Int = 0
}
