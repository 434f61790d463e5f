/*
 * Field metadata for a nested structure: the type byte plus the TBase class it holds.
 */
package com.m4399.stat.serializer;

import com.m4399.stat.model.TBase;

public class StructMetaData extends FieldValueMetaData {
    public final Class<? extends TBase> structClass;

	public StructMetaData(byte type, Class<? extends TBase> structClass) {
		super(type);
		this.structClass = structClass;

	}
}
