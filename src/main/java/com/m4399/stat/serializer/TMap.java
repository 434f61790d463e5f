package com.m4399.stat.serializer;

/**
 * Header of a map: key type, value type and entry count.
 */
public class TMap {
    public final byte keyType;
    public final byte valueType;
    public final int mapSize;

    public TMap(byte keyType, byte valueType, int size) {
        this.keyType = keyType;
        this.valueType = valueType;
        this.mapSize = size;
    }
}
