/*
 * compareTo casts its argument, so a non-NoopComparable throws ClassCastException; otherwise it
 * reports 0, and the int constructor ignores its value.
 */
package cn.m4399.analy;

public final class NoopComparable implements Comparable {
    public NoopComparable() {
    }

    public NoopComparable(int unused) {
        this();
    }

    @Override
    public final int compareTo(Object o) {
        return compareObjects((NoopComparable) o);
    }

    public final int compareObjects(Object obj) {
        return 0;
    }
}
