/*
 * Field metadata pairing a type byte with the TEnum class the field's values use.
 */
package com.m4399.stat.serializer;

import com.m4399.stat.model.TEnum;

public class EnumMetaData extends FieldValueMetaData {
    public final Class<? extends TEnum> enumClass;

	public EnumMetaData(byte type, Class<? extends TEnum> enumClass) {
		super(type);
		this.enumClass = enumClass;
	}
}
