/*
 * Field metadata for a list: the type byte plus metadata describing each element.
 */
package com.m4399.stat.serializer;

public class ListMetaData extends FieldValueMetaData {
    public final FieldValueMetaData elementMetaData;

	public ListMetaData(byte type, FieldValueMetaData elementMetaData) {
		super(type);
		this.elementMetaData = elementMetaData;
	}
}
