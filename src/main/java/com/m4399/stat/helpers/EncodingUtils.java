package com.m4399.stat.helpers;

/**
 * Bit flags that record which primitive fields of a struct are set.
 */
public class EncodingUtils {

    public static byte removeFieldMark(byte marks, int bit) {
        return (byte) (marks & ~(1 << bit));
    }

    public static boolean checkFieldMark(byte marks, int bit) {
        return (marks & (1 << bit)) != 0;
    }

    public static byte markFieldOrRemoveIt(byte marks, int bit, boolean set) {
        return set ? (byte) (marks | (1 << bit)) : removeFieldMark(marks, bit);
    }

    /** Whether the bit is set in the short marks. */
    public static boolean a(short marks, int bit) {
        return (marks & (1 << bit)) != 0;
    }

    /** Sets or clears the bit in the short marks. */
    public static short a(short marks, int bit, boolean set) {
        return set ? (short) (marks | (1 << bit)) : (short) (marks & ~(1 << bit));
    }
}
