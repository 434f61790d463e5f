/*
 * Field metadata for a map: the type byte plus separate metadata describing keys and values.
 */
package com.m4399.stat.serializer;

public class MapMetaData extends FieldValueMetaData {
	public final FieldValueMetaData keyMetaData;
	public final FieldValueMetaData valueMetaData;

	public MapMetaData(byte type, FieldValueMetaData keyMetaData, FieldValueMetaData valueMetaData) {
		super(type);
		this.keyMetaData = keyMetaData;
		this.valueMetaData = valueMetaData;
	}
}
