/*
 * Mutable box around one string, null until set, so a value can be shared by reference.
 */
package cn.m4399.analy;

/**
 * 持有一个字符串，默认为null
 */
public final class TextHolder {
    public String value = null;
}
