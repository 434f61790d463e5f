/*
 * Holds a single long in a volatile field so other threads see writes.
 */
package cn.m4399.analy;

public final class TimestampHolder {
    public volatile long value;

    public TimestampHolder(long initialValue) {
    }
}
