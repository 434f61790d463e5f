package com.m4399.stat.serializer;

/**
 * Wire type of one field value.
 */
public class FieldValueMetaData {
    public final byte type;

    public FieldValueMetaData(byte type) {
        this.type = type;
    }
}
