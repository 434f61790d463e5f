/*
 * Orders everything as equal; the casts make any argument that is not a NoopComparable throw
 * ClassCastException.
 */
package cn.m4399.analy;

import java.util.Comparator;

/**
 * Treats all elements as equal.
 */
public final class TaskComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        NoopComparable component = (NoopComparable) lhs;
        NoopComparable other = (NoopComparable) rhs;
        return 0;
    }
}
