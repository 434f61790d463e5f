/*
 * Stores one tagged value whose type enum decides both the Java type held in mObject and the wire
 * field written. serializer opens a struct and writes a header and the value only when a type is
 * set, then the end byte. deserializer reads headers until type 0, keeps a matching id and type
 * pair, and skips anything else, so a later matching field overwrites an earlier one.
 */
package com.m4399.stat.model;

import com.m4399.stat.serializer.TField;
import com.m4399.stat.serializer.TFieldIdEnum;
import com.m4399.stat.serializer.TProtocol;
import com.m4399.stat.serializer.TProtocolUtil;
import com.m4399.stat.serializer.TStruct;

/**
 * One property value of an event: a string, a long or a JSON text. Written as a struct that holds
 * exactly the field of its type (1 string, 2 long, 3 JSON).
 */
public class PropertyValue implements TBase<PropertyValue, PropertyValue.valueEnum> {
    private static final TStruct STRUCT = new TStruct("PropertyValue");
    /**
     * Type 11 is shared by string and JSON values, so only the field id tells them apart when read
     * back.
     */
    private static final TField STRING_FIELD = new TField("string_value", (byte) 11, (short) 1);
    private static final TField LONG_FIELD = new TField("long_value", (byte) 10, (short) 2);
    private static final TField JSON_FIELD = new TField("json_value", (byte) 11, (short) 3);

    public enum valueEnum implements TFieldIdEnum {
        string_value, long_value, json_value;

        @Override
        public short getThriftId() {
            // Ordinal plus one: string_value is 1, long_value 2, json_value 3, matching the field
            // constants.
            return (short) (ordinal() + 1);
        }

        @Override
        public String getFieldName() {
            return name();
        }
    }

    public valueEnum valueType;
    public Object mObject;

    public PropertyValue() {
    }

    public PropertyValue(PropertyValue other) {
        valueType = other.valueType;
        mObject = other.mObject;
    }

    public void setPropertyValueStringType(String value) {
        set(valueEnum.string_value, value);
    }

    /**
     * The long is boxed as a Long, which serializer casts back.
     */
    public void setPropertyValueLongType(long value) {
        set(valueEnum.long_value, value);
    }

    public void setPropertyValueJSONType(String value) {
        set(valueEnum.json_value, value);
    }

    /** A null string leaves the value unset. */
    private void set(valueEnum type, Object value) {
        // Clearing the type on null makes isSet false and keeps serializer from writing any field.
        valueType = value == null ? null : type;
        mObject = value;
    }

    public boolean isSet() {
        return valueType != null;
    }

    public valueEnum getValueType() {
        return valueType;
    }

    @Override
    public void initNull() {
        valueType = null;
        mObject = null;
    }

    @Override
    public void serializer(TProtocol oprot) throws TException {
        oprot.pushInStack(STRUCT);
        // A long goes through writeLongValue; string and JSON values share writeStringValue and
        // differ only in field id.
        if (valueType == valueEnum.long_value) {
            oprot.writeTFieldEntrance(LONG_FIELD);
            oprot.writeLongValue((Long) mObject);
        } else if (valueType != null) {
            oprot.writeTFieldEntrance(valueType == valueEnum.string_value ? STRING_FIELD : JSON_FIELD);
            oprot.writeStringValue((String) mObject);
        }
        if (valueType != null) {
            oprot.writeFieldEnd();
        }
        // The end byte is written even when no type is set, so an unset value reads back as an
        // empty struct.
        oprot.write_0_AsEndFlagOfObject();
        oprot.popOutStack();
    }

    @Override
    public void deserializer(TProtocol iprot) throws TException {
        // Clears any earlier value first, so a struct with no known field leaves this value unset.
        initNull();
        iprot.currentStepPushIntoStack();
        while (true) {
            TField field = iprot.TFieldDeserializer();
            if (field.type == 0) {
                break;
            }
            // An id with the wrong type, e.g. id 2 with type 11, falls to skip and is dropped.
            if (field.field_id == 2 && field.type == 10) {
                setPropertyValueLongType(iprot.getNextLongValue());
            } else if ((field.field_id == 1 || field.field_id == 3) && field.type == 11) {
                set(getEnumOf(field.field_id), iprot.getStringValue());
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.currentStepPopOutStack();
    }

    @Override
    public valueEnum getEnumOf(int fieldId) {
        // Ids outside 1 to 3 give null; e.g. 3 maps to values()[2], json_value.
        return fieldId >= 1 && fieldId <= 3 ? valueEnum.values()[fieldId - 1] : null;
    }

    @Override
    public PropertyValue getCopy() {
        return new PropertyValue(this);
    }

    @Override
    public String toString() {
        return "PropertyValue(" + valueType + ":" + mObject + ")";
    }
}
