package com.m4399.stat.serializer;

/**
 * Header of one field: type 0 marks the end of a struct.
 */
public class TField {
    public final String name;
    public final byte type;
    public final short field_id;

    public TField(String name, byte type, short id) {
        this.name = name;
        this.type = type;
        this.field_id = id;
    }
}
