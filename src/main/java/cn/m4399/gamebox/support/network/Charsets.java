/*
 * Holds the charset name appended to the form body content type.
 */
package cn.m4399.gamebox.support.network;

final class Charsets {
    static final String UTF_8 = "UTF-8";
}
