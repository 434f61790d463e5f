/*
 * Mutable record of an int id and a text that starts as an empty string.
 */
package cn.m4399.analy;

public final class RecordEntry {
    public int id;
    public String text = "";
}
