/*
 * Holds one error record (a timestamp, a required context string and an optional crash/non-crash
 * source) and turns it to and from a protocol stream. serializer and deserializer pick a scheme
 * from a static map, keyed by the scheme class the protocol reports. The standard scheme writes
 * tagged fields ended by a zero type and reads them in any order, skipping unknown ones. It then
 * requires that the timestamp and context arrived. The tuple scheme writes the fields by position,
 * with a one-bit set for the source. Timestamp presence lives in bit 0 of mFieldsMark, while
 * context and source count as present when non-null.
 */
package com.m4399.stat.model;

import com.m4399.stat.helpers.EncodingUtils;
import com.m4399.stat.serializer.EnumMetaData;
import com.m4399.stat.serializer.FieldMetaData;
import com.m4399.stat.serializer.FieldValueMetaData;
import com.m4399.stat.serializer.IScheme;
import com.m4399.stat.serializer.SchemeFactory;
import com.m4399.stat.serializer.StandardScheme;
import com.m4399.stat.serializer.TCompactProtocol;
import com.m4399.stat.serializer.TField;
import com.m4399.stat.serializer.TFieldIdEnum;
import com.m4399.stat.serializer.TIOStreamTransport;
import com.m4399.stat.serializer.TProtocol;
import com.m4399.stat.serializer.TProtocolException;
import com.m4399.stat.serializer.TProtocolUtil;
import com.m4399.stat.serializer.TStruct;
import com.m4399.stat.serializer.TTupleProtocol;
import com.m4399.stat.serializer.TupleScheme;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class Error implements Serializable, Cloneable, TBase<Error, Error.membersEnum> {

	// bit 0 marks that mTimeStamp has been set
	private byte mFieldsMark = 0;

	private membersEnum[] mMembersEnum = { membersEnum.source };
	/**
	 * Counts as set only while bit 0 of mFieldsMark is on; the value itself can stay nonzero after
	 * that bit is cleared.
	 */
	public long 				mTimeStamp;
	/**
	 * Presence is simply non-null; the standard scheme refuses to write or accept an Error without
	 * it.
	 */
	public String 				mErrorContext;
	/**
	 * Optional; present when non-null, and carried on the wire as its enum index.
	 */
	public ErrorSource 			mErrorSource;

	private static final TStruct struct_Error = new TStruct("Error");
	/**
	 * Field ids 1 to 3 and these type codes must match the numbers tested in
	 * ErrorStandardScheme.deserializer, or written fields are skipped on read.
	 */
	private static final TField field_TimeStamp = new TField("ts", (byte) 10, (short) 1);
	private static final TField field_ErrorContext = new TField("context", (byte) 11, (short) 2);
	private static final TField field_ErrorSource = new TField("source", (byte) 8, (short) 3);

	private static final Map<Class<? extends IScheme>, SchemeFactory> CLASS_SCHEME_FACTORY_MAP;

	static {
		// Keyed by the scheme class a protocol reports; a protocol reporting any class other than
		// these two finds no factory.
		CLASS_SCHEME_FACTORY_MAP = new HashMap<>();
		CLASS_SCHEME_FACTORY_MAP.put(StandardScheme.class, new ErrorStandardSchemeFactory());
		CLASS_SCHEME_FACTORY_MAP.put(TupleScheme.class, new ErrorTupleSchemeFactory());
	}

	public static final Map<membersEnum, FieldMetaData> MEMBERS_ENUM_FIELD_META_DATA_MAP;
	static {
		// EnumMap keeps entries in declaration order; the map is then frozen and registered with
		// FieldMetaData under Error.class.
		Map<membersEnum, FieldMetaData> temp = new EnumMap<>(membersEnum.class);
		temp.put(membersEnum.ts,        new FieldMetaData("ts",
				(byte) 1, new FieldValueMetaData((byte) 10)));
		temp.put(membersEnum.context, 	new FieldMetaData("context",
				(byte) 1, new FieldValueMetaData((byte) 11)));
		temp.put(membersEnum.source,    new FieldMetaData("source",
				(byte) 2, new EnumMetaData((byte) 16, ErrorSource.class)));
		MEMBERS_ENUM_FIELD_META_DATA_MAP = Collections.unmodifiableMap(temp);
		FieldMetaData.put(Error.class, MEMBERS_ENUM_FIELD_META_DATA_MAP);
	}

	public enum membersEnum implements TFieldIdEnum {
		ts((short) 1, "ts"),
		context((short) 2, "context"),
		source((short) 3, "source");

		private final short fieldId;
		private final String fieldName;

		private static final Map<String, membersEnum> nameLookup;
		static {
			// Filled once from each constant's field name, so findByName accepts "ts", "context"
			// or "source" and returns null for anything else.
			nameLookup = new HashMap<>();
			for(membersEnum m : EnumSet.allOf(membersEnum.class)) {
				nameLookup.put(m.getFieldName(), m);
			}
		}

		/**
		 * Maps wire field ids 1, 2 and 3 to constants; any other id gives null, which getEnumOf
		 * passes straight through.
		 */
		public static membersEnum findByFieldId(int fieldId) {
			switch(fieldId) {
			case 1:
				return ts;
			case 2:
				return context;
			case 3:
				return source;
			default:
				return null;
			}
		}

		/**
		 * Same lookup, but an unknown id such as 7 raises IllegalArgumentException instead of
		 * returning null.
		 */
		public static membersEnum findByFieldIdOrThrow(int fieldId) {
			membersEnum m = findByFieldId(fieldId);
			if(m == null) {
				throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
			} else {
				return m;
			}
		}

		public static membersEnum findByName(String name) {
			return nameLookup.get(name);
		}

		membersEnum(short aFieldId, String aFieldName) {
			fieldId = aFieldId;
			fieldName = aFieldName;
		}

		@Override
		public short getThriftId() {
			return fieldId;
		}

		@Override
		public String getFieldName() {
			return fieldName;
		}
	}

	public Error() {
	}

	/**
	 * Sets the timestamp together with its presence bit; the source stays null.
	 */
	public Error(long aTimeStamp, String anErrorContext) {
		this();
		mTimeStamp = aTimeStamp;
		retainTimeStamp(true);
		mErrorContext = anErrorContext;
	}

	/**
	 * Copies the presence byte as is, so the copy's timestamp counts as set exactly when the
	 * original's does; the string and enum references are shared.
	 */
	public Error(Error that) {
		mFieldsMark = that.mFieldsMark;

		mTimeStamp = that.mTimeStamp;
		if(that.isContextExists()) {
			mErrorContext = that.mErrorContext;
		}
		if(that.isErrorSourceExists()) {
			mErrorSource = that.mErrorSource;
		}
	}

	@Override
	public Error getCopy() {
		return new Error(this);
	}

	@Override
	public void initNull() {
		// Clears the presence bit as well as zeroing the value, so isTimeStampExists reports false
		// afterwards.
		retainTimeStamp(false);
		mTimeStamp = 0;
		mErrorContext = null;
		mErrorSource = null;
	}

	public long getTimeStamp() {
		return this.mTimeStamp;
	}

	public Error setTimeStamp(long mTimeStamp) {
		this.mTimeStamp = mTimeStamp;
		retainTimeStamp(true);
		return this;
	}

	public void setTimeStampNull() {
		// Only clears the presence bit; mTimeStamp keeps its old value, which the standard
		// serializer still writes.
		this.mFieldsMark = EncodingUtils.removeFieldMark(mFieldsMark, 0);
	}

	public boolean isTimeStampExists() {
		return EncodingUtils.checkFieldMark(mFieldsMark, 0);
	}

	public void retainTimeStamp(boolean toMark) {
		this.mFieldsMark = EncodingUtils.markFieldOrRemoveIt(mFieldsMark, 0, toMark);
	}

	public String getErrorContext() {
		return this.mErrorContext;
	}

	public Error setErrorContext(String mErrorContext) {
		this.mErrorContext = mErrorContext;
		return this;
	}

	public void setErrorContextNull() {
		this.mErrorContext = null;
	}

	public boolean isContextExists() {
		return this.mErrorContext != null;
	}

	/**
	 * false clears the context; true leaves it unchanged, since presence is just non-null.
	 */
	public void retainErrorContext(boolean toMark) {
		if (!toMark) {
			this.mErrorContext = null;
		}
	}

	public ErrorSource getErrorSource() {
		return mErrorSource;
	}

	public Error setErrorSource(ErrorSource mErrorSource) {
		this.mErrorSource = mErrorSource;
		return this;
	}

	public void setSourceNull() {
		this.mErrorSource = null;
	}

	public boolean isErrorSourceExists() {
		return this.mErrorSource != null;
	}

	/**
	 * false clears the source; true leaves it unchanged.
	 */
	public void retainErrorSource(boolean toMark) {
		if (!toMark) {
			this.mErrorSource = null;
		}
	}

	@Override
	public membersEnum getEnumOf(int anIntOfEnum) {
		return membersEnum.findByFieldId(anIntOfEnum);
	}

	@Override
	public void deserializer(TProtocol theProtocol) throws TException {
		// Delegates to the scheme built for the protocol's reported class; for example, a protocol
		// reporting TupleScheme gets ErrorTupleScheme.
		CLASS_SCHEME_FACTORY_MAP.get(theProtocol.SchemeClass()).buildIScheme().deserializer(theProtocol, this);
	}

	@Override
	public void serializer(TProtocol theProtocol) throws TException {
		CLASS_SCHEME_FACTORY_MAP.get(theProtocol.SchemeClass()).buildIScheme().serializer(theProtocol, this);
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder("Error");
		stringBuilder.append("(");
		stringBuilder.append("ts:");
		stringBuilder.append(this.mTimeStamp);
		stringBuilder.append(", ");
		stringBuilder.append("context:");
		if (this.mErrorContext == null) {
			stringBuilder.append("null");
		} else {
			stringBuilder.append(this.mErrorContext);
		}
		// Context always appears, printed as null when absent, while the source is appended only
		// when it is set.
		if(isErrorSourceExists()) {
			stringBuilder.append(", ");
			stringBuilder.append("source:");
			if (this.mErrorSource == null) {
				stringBuilder.append("null");
			} else {
				stringBuilder.append(this.mErrorSource);
			}
		}
		stringBuilder.append(")");
		return stringBuilder.toString();
	}

	/**
	 * Only the context is checked here; the timestamp requirement is enforced in the standard
	 * deserializer.
	 */
	public void checkNecessaryFields() throws TException {
		if (this.mErrorContext == null) {
			throw new TProtocolException("Required field 'context' was not present! Struct: " + this.toString());
		}
	}

	private void serializeWithObjectOutputStream(ObjectOutputStream out) throws IOException {
		try {
			this.serializer(new TCompactProtocol(new TIOStreamTransport(out)));
		} catch (TException e) {
			// Only the message of the protocol failure is kept in the IOException.
			throw new IOException(e.getMessage());
		}
	}

	private void serializeWithObjectInputStream(ObjectInputStream in) throws IOException, ClassNotFoundException {
		try {
			// Reset first, so a timestamp bit left from earlier state cannot satisfy the
			// required-ts check after reading.
			this.mFieldsMark = 0;
			this.deserializer(new TCompactProtocol(new TIOStreamTransport(in)));
		} catch (TException e) {
			throw new IOException(e.getMessage());
		}
	}

	private static class ErrorStandardSchemeFactory implements SchemeFactory {
		@Override
		public ErrorStandardScheme buildIScheme() {
			return new ErrorStandardScheme();
		}
	}

	private static class ErrorStandardScheme extends StandardScheme<Error> {

		@Override
		public void deserializer(TProtocol iProtocol, Error aStruct) throws TException {
			iProtocol.currentStepPushIntoStack();
			// Reads tagged fields until one with type 0 marks the end of the struct, so fields may
			// arrive in any order.
			while (true) {
				TField schemeField = iProtocol.TFieldDeserializer();
				if (schemeField.type == (byte) 0) {
					break;
				}
				switch (schemeField.field_id) {
				case 1:
					// A field with an unexpected type or id is skipped rather than aborting the
					// read.
					if (schemeField.type == (byte) 10) {
						aStruct.mTimeStamp = iProtocol.getNextLongValue();
						aStruct.retainTimeStamp(true);
					} else {
						TProtocolUtil.skip(iProtocol, schemeField.type);
					}
					break;
				case 2:
					if (schemeField.type == (byte) 11) {
						aStruct.mErrorContext = iProtocol.getStringValue();
						aStruct.retainErrorContext(true);
					} else {
						TProtocolUtil.skip(iProtocol, schemeField.type);
					}
					break;

				case 3:
					if (schemeField.type == (byte) 8) {
						// An index other than 1 or 2 yields null, which leaves the source absent.
						aStruct.mErrorSource = ErrorSource.fromEnumIndex(iProtocol.getNextIntValue());
						aStruct.retainErrorSource(true);
					} else {
						TProtocolUtil.skip(iProtocol, schemeField.type);
					}
					break;
				default:
					TProtocolUtil.skip(iProtocol, schemeField.type);
					break;
				}
				iProtocol.readFieldEnd();
			}
			iProtocol.currentStepPopOutStack();
			// For example, a stream holding only field 2 ends with the bit still clear and throws
			// here.
			if(!aStruct.isTimeStampExists()) {
				throw new TProtocolException("Required field 'ts' was not found in serialized data! Struct: " + aStruct.toString());
			}
			aStruct.checkNecessaryFields();
		}

		@Override
		public void serializer(TProtocol oProtocol, Error aStruct) throws TException {
			// Runs before anything is written, so a null context fails without emitting partial
			// output.
			aStruct.checkNecessaryFields();
			oProtocol.pushInStack(struct_Error);
			oProtocol.writeTFieldEntrance(field_TimeStamp);
			// The timestamp is written whether or not its presence bit is set.
			oProtocol.writeLongValue(aStruct.mTimeStamp);
			oProtocol.writeFieldEnd();
			if (aStruct.mErrorContext != null) {
				oProtocol.writeTFieldEntrance(field_ErrorContext);
				oProtocol.writeStringValue(aStruct.mErrorContext);
				oProtocol.writeFieldEnd();
			}
			// The source is omitted entirely when null, which the read loop tolerates because it
			// accepts absent ids.
			if(aStruct.mErrorSource != null && aStruct.isErrorSourceExists()) {
				oProtocol.writeTFieldEntrance(field_ErrorSource);
				oProtocol.writeIntValue(aStruct.mErrorSource.getEnumIndex());
				oProtocol.writeFieldEnd();
			}

			// The zero type byte ends the field list; the reader's loop stops on it.
			oProtocol.write_0_AsEndFlagOfObject();
			oProtocol.popOutStack();
		}
	}

	private static class ErrorTupleSchemeFactory implements SchemeFactory {
		@Override
		public ErrorTupleScheme buildIScheme() {
			return new ErrorTupleScheme();
		}
	}

	private static class ErrorTupleScheme extends TupleScheme<Error> {

		@Override
		public void serializer(TProtocol prot, Error struct) throws TException {
			// Positional format: the reader must consume a long, a string, a 1-bit set, then the
			// optional int, in exactly this order.
			TTupleProtocol oprot = (TTupleProtocol) prot;
			oprot.writeLongValue(struct.mTimeStamp);
			oprot.writeStringValue(struct.mErrorContext);
			BitSet optionals = new BitSet();
			if (struct.isErrorSourceExists()) {
				optionals.set(0);
			}
			// Bit 0 flags the source; the width 1 must equal readBitSet(1) on the reading side.
			oprot.writeBitSet(optionals, 1);
			if (struct.isErrorSourceExists()) {
				oprot.writeIntValue(struct.mErrorSource.getEnumIndex());
			}
		}

		@Override
		public void deserializer(TProtocol prot, Error struct) throws TException {
			TTupleProtocol iprot = (TTupleProtocol) prot;
			// Timestamp and context are always present in this format, so both are marked set
			// unconditionally.
			struct.mTimeStamp = iprot.getNextLongValue();
			struct.retainTimeStamp(true);
			struct.mErrorContext = iprot.getStringValue();
			struct.retainErrorContext(true);
			BitSet incoming = iprot.readBitSet(1);
			if (incoming.get(0)) {
				struct.mErrorSource = ErrorSource.fromEnumIndex(iprot.getNextIntValue());
				struct.retainErrorSource(true);
			}
		}
	}
}
