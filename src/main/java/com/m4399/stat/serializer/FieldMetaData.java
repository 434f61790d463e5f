package com.m4399.stat.serializer;

import java.util.HashMap;
import java.util.Map;

/**
 * Name, requirement (1 required, 2 optional) and value type of one struct field, with a registry
 * of the field maps of each struct class.
 */
public class FieldMetaData {
    private static final Map<Class<?>, Map<?, FieldMetaData>> STRUCT_MAP = new HashMap<>();

    public final String fieldName;
    public final byte requirementType;
    public final FieldValueMetaData valueMetaData;

    public FieldMetaData(String name, byte req, FieldValueMetaData vMetaData) {
        this.fieldName = name;
        this.requirementType = req;
        this.valueMetaData = vMetaData;
    }

    public static synchronized void put(Class<?> sClass, Map<?, FieldMetaData> map) {
        STRUCT_MAP.put(sClass, map);
    }

    public static synchronized Map<?, FieldMetaData> get(Class<?> sClass) {
        return STRUCT_MAP.get(sClass);
    }
}
