package com.m4399.stat.serializer;

/**
 * The field enum of a struct: wire id and name of each field.
 */
public interface TFieldIdEnum {
    short getThriftId();

    String getFieldName();
}
