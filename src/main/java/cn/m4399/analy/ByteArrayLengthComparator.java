/*
 * Orders byte arrays by length so the pool can binary-search its sorted list; subtracting two
 * non-negative lengths cannot overflow.
 */
package cn.m4399.analy;

import java.util.Comparator;

/**
 * 按字节数组的长度进行比较
 */
public final class ByteArrayLengthComparator implements Comparator {
    @Override
    public final int compare(Object object1, Object object2) {
        byte[] byteArray1 = (byte[]) object1;
        byte[] byteArray2 = (byte[]) object2;
        return byteArray1.length - byteArray2.length;
    }
}
