/*
 * Counts a client's successful and failed requests, times the most recent one, and serializes
 * those three ints through a Thrift-style protocol. Callers bracket a request with setTs and
 * setLastRequestSpentMillis, then report its outcome with onRequestSuccess or onRequestFailed.
 * Each setter also raises a bit in fieldMarks, which the two schemes consult: the counts are
 * required on read, while the duration is written only when its bit is set. serializer and
 * deserializer pick the scheme by the protocol's SchemeClass, giving either a tagged
 * field-by-field form or a positional tuple form.
 */
package com.m4399.stat.model;

import com.m4399.stat.helpers.EncodingUtils;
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

public class ClientStats implements Serializable, Cloneable,	TBase<ClientStats, ClientStats.membersEnum>, IRequestStat {

	private static final TStruct STRUCT_DESC = new TStruct("ClientStats");
	/**
	 * Each header pairs a name with type code 8, the code under which the int values are written
	 * and checked when read, and a field id from 1 to 3 that the standard reader switches on.
	 */
	private static final TField successfulRequestsField = new TField(
			"successful_requests_count", (byte) 8, (short) 1);
	private static final TField failedRequestsField = new TField(
			"failed_requests_count", (byte) 8, (short) 2);
	private static final TField lastRequestDurationField = new TField(
			"last_request_duration_ms", (byte) 8, (short) 3);

	/**
	 * Keyed by scheme class. serializer and deserializer look up the protocol's SchemeClass here,
	 * so only protocols reporting one of these two classes can read or write this struct.
	 */
	private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEME_FACTORIES = new HashMap<Class<? extends IScheme>, SchemeFactory>();
	static {
		SCHEME_FACTORIES.put(StandardScheme.class,
				new StandardSchemeFactory());
		SCHEME_FACTORIES.put(TupleScheme.class, new TupleSchemeFactory());
	}

	/**
	 * Maps field ids 1 to 3 and their names to the three serialized fields.
	 */
	public static enum membersEnum implements TFieldIdEnum {
		successful_requests_count((short) 1, "successful_requests_count"), failed_requests_count(
				(short) 2, "failed_requests_count"), last_request_duration_ms(
				(short) 3, "last_request_duration_ms");

		private final short thriftId;
		private final String fieldName;

	
		/**
		 * Filled from every constant's field name when the class loads, so findByName returns null
		 * for any name that is not exactly one of the three.
		 */
		private static final Map<String, membersEnum> BY_NAME = new HashMap<String, membersEnum>();
		static {
			for (membersEnum field : EnumSet.allOf(membersEnum.class)) {
				BY_NAME.put(field.getFieldName(), field);
			}
		}

		/**
		 * Returns null for any id outside 1 to 3.
		 */
		public static membersEnum findByThriftId(int fieldId) {
			switch (fieldId) {
			case 1:
				return successful_requests_count;
			case 2:
				return failed_requests_count;
			case 3:
				return last_request_duration_ms;
			default:
				return null;
			}
		}

		// 没有就直接抛出预期
		public static membersEnum findByThriftIdOrThrow(int fieldId) {
			membersEnum fields = findByThriftId(fieldId);
			if (fields == null)
				throw new IllegalArgumentException("Field " + fieldId
						+ " doesn't exist!");
			return fields;
		}

		public static membersEnum findByName(String name) {
			return BY_NAME.get(name);
		}

		private membersEnum(short thriftId, String fieldName) {
			this.thriftId = thriftId;
			this.fieldName = fieldName;
		}

		@Override
		public short getThriftId() {
			return thriftId;
		}

		@Override
		public String getFieldName() {
			return fieldName;
		}
	}

	/**
	 * Bit 0 records successful_requests_count, bit 1 records failed_requests_count and bit 2
	 * records last_request_duration_ms; a fresh instance has none set.
	 */
	private byte fieldMarks = 0;
	private membersEnum[] optionals = { membersEnum.last_request_duration_ms };

	public int successful_requests_count;
	public int failed_requests_count;
	public int last_request_duration_ms;

	/** Start of the request being timed (not serialized). */
	private transient long requestStartMs;

	// IRequestStat: counts the stat SDK's requests and times the last one.
	@Override
	public void setTs() {
		// Must run before setLastRequestSpentMillis, which subtracts this start time.
		requestStartMs = System.currentTimeMillis();
	}

	@Override
	public void setLastRequestSpentMillis() {
		// The long difference is narrowed to int and the duration is marked set. For example, a
		// start 250 ms earlier stores 250 and sets bit 2, so the duration is then serialized.
		setLastRequestDurationMs((int) (System.currentTimeMillis() - requestStartMs));
	}

	@Override
	public void onRequestSuccess() {
		// Goes through the setter so the count's bit is raised even on a default-constructed
		// instance.
		setSuccessfulRequestsCount(successful_requests_count + 1);
	}

	@Override
	public void onRequestFailed() {
		setFailedRequestsCount(failed_requests_count + 1);
	}

	public static final Map<membersEnum, FieldMetaData> META_DATA;
	static {
		// The two counts are registered with one code and the duration with another. The map is
		// wrapped unmodifiable and also registered through FieldMetaData.put under this class.
		Map<membersEnum, FieldMetaData> tmpMap = new EnumMap<membersEnum, FieldMetaData>(
				membersEnum.class);
		tmpMap.put(
				membersEnum.successful_requests_count,
				new FieldMetaData("successful_requests_count", (byte) 1,
						new FieldValueMetaData((byte) 8)));
		tmpMap.put(membersEnum.failed_requests_count, new FieldMetaData(
				"failed_requests_count", (byte) 1, new FieldValueMetaData(
						(byte) 8)));
		tmpMap.put(membersEnum.last_request_duration_ms, new FieldMetaData(
				"last_request_duration_ms", (byte) 2, new FieldValueMetaData(
						(byte) 8)));
		META_DATA = Collections.unmodifiableMap(tmpMap);
		FieldMetaData.put(ClientStats.class, META_DATA);
	}

	/**
	 * Zeroes the counts without marking them set, so bits 0 and 1 stay clear until a setter or a
	 * read raises them.
	 */
	public ClientStats() {
		this.successful_requests_count = 0; // 0 defaultValue
		this.failed_requests_count = 0; // 0 defaultValue
	}

	/**
	 * Unlike the no-argument constructor, marks both counts as set.
	 */
	public ClientStats(int successful_requests_count, int failed_requests_count) {
		this();
		this.successful_requests_count = successful_requests_count;
		setSuccessfulRequestsCountIsSet(true);

		this.failed_requests_count = failed_requests_count;
		setFailedRequestsCountIsSet(true);
	}

	/**
	 * Copies the marks and all three values; the request start time is not copied and stays 0 in
	 * the copy.
	 */
	public ClientStats(ClientStats other) {
		fieldMarks = other.fieldMarks;
		successful_requests_count = other.successful_requests_count;
		failed_requests_count = other.failed_requests_count;
		last_request_duration_ms = other.last_request_duration_ms;
	}

	@Override
	public ClientStats getCopy() {
		return new ClientStats(this);
	}

	@Override
	public void initNull() {

		// Clears only the duration's bit; bits 0 and 1 keep whatever state they had.
		this.successful_requests_count = 0;
		this.failed_requests_count = 0;
		this.setLastRequestDurationMsIsSet(false);
		this.last_request_duration_ms = 0;
	}

	public int getSuccessfulRequestsCount() {
		return this.successful_requests_count;
	}

	// return This type(this)
	public ClientStats setSuccessfulRequestsCount(int successful_requests_count) {
		this.successful_requests_count = successful_requests_count;
		setSuccessfulRequestsCountIsSet(true);
		return this;
	}

	public void unsetSuccessfulRequestsCount() {
		fieldMarks = EncodingUtils.removeFieldMark(fieldMarks,0);
	}

	/** Returns true if field successful_requests_count is set (has been assigned a value) and false otherwise */
	public boolean isSetSuccessfulRequestsCount() {
		return EncodingUtils.checkFieldMark(fieldMarks,0);
	}

	public void setSuccessfulRequestsCountIsSet(boolean value) {
		// markFieldOrRemoveIt sets or clears bit 0 according to value; the other two flag setters
		// do the same for bits 1 and 2.
		fieldMarks = EncodingUtils.markFieldOrRemoveIt(fieldMarks,0, value);
	}

	public int getFailedRequestsCount() {
		return this.failed_requests_count;
	}

	public ClientStats setFailedRequestsCount(int failed_requests_count) {
		this.failed_requests_count = failed_requests_count;
		setFailedRequestsCountIsSet(true);
		return this;
	}

	public void unsetFailedRequestsCount() {
		fieldMarks = EncodingUtils.removeFieldMark(fieldMarks,1);
	}

	public boolean isSetFailedRequestsCount() {
		return EncodingUtils.checkFieldMark(fieldMarks,1);
	}

	public void setFailedRequestsCountIsSet(boolean value) {
		fieldMarks = EncodingUtils.markFieldOrRemoveIt(fieldMarks,1, value);
	}
	
	public int getLastRequestDurationMs() {
		return this.last_request_duration_ms;
	}

	public ClientStats setLastRequestDurationMs(int last_request_duration_ms) {
		this.last_request_duration_ms = last_request_duration_ms;
		setLastRequestDurationMsIsSet(true);
		return this;
	}

	public void unsetLastRequestDurationMs() {
		fieldMarks = EncodingUtils.removeFieldMark(fieldMarks,2);
	}

		public boolean isSetLastRequestDurationMs() {
		return EncodingUtils.checkFieldMark(fieldMarks,2);
	}

	public void setLastRequestDurationMsIsSet(boolean value) {
		fieldMarks = EncodingUtils.markFieldOrRemoveIt(fieldMarks,2, value);
	}

	@Override
	public membersEnum getEnumOf(int fieldId) {
		return membersEnum.findByThriftId(fieldId);
	}

	@Override
	public void deserializer(TProtocol iprot) throws TException {
		SCHEME_FACTORIES.get(iprot.SchemeClass()).buildIScheme()
				.deserializer(iprot, this);
	}

	@Override
	public void serializer(TProtocol oprot) throws TException {
		SCHEME_FACTORIES.get(oprot.SchemeClass()).buildIScheme()
				.serializer(oprot, this);

	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ClientStats(");

		sb.append("successful_requests_count:");
		sb.append(this.successful_requests_count);
		sb.append(", ");
		sb.append("failed_requests_count:");
		sb.append(this.failed_requests_count);
		// The duration appears only when its bit is set, mirroring what the schemes write.
		if (isSetLastRequestDurationMs()) {
			sb.append(", ");
			sb.append("last_request_duration_ms:");
			sb.append(this.last_request_duration_ms);
		}

		sb.append(")");
		return sb.toString();
	}

	public void validate() throws TException {
	}

	private void writeTo(ObjectOutputStream out) throws IOException {
		try {
			// Wraps the stream in the compact protocol; a TException is rethrown as an IOException
			// carrying only its message.
			serializer(new TCompactProtocol(
					new TIOStreamTransport(out)));
		} catch (TException te) {
			throw new IOException(te.getMessage());
		}
	}

	private void readFrom(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		try {
			// Marks are cleared first so that the required-count checks after reading reflect only
			// what this stream supplied, not earlier state.
			fieldMarks = 0;
			deserializer(new TCompactProtocol(
					new TIOStreamTransport(in)));
		} catch (TException te) {
			throw new IOException(te.getMessage());
		}
	}

	// StandardScheme
	private static class StandardSchemeFactory implements SchemeFactory {
		@Override
		public StandardSchemeImpl buildIScheme() {
			return new StandardSchemeImpl();
		}
	}

	private static class StandardSchemeImpl extends StandardScheme<ClientStats> {
		@Override
		public void deserializer(TProtocol iprot, ClientStats struct)
				throws TException {
			TField schemeField;
			iprot.currentStepPushIntoStack();
			while (true) {
				schemeField = iprot.TFieldDeserializer();
				// type 0 marks the end of the struct
				if (schemeField.type == 0) {
					break;
				}
				// A known id with a type other than 8, or an unknown id, is skipped, so data with
				// extra or retyped fields still reads; a skipped field leaves its mark unchanged.
				switch (schemeField.field_id) {
				case 1:
					if (schemeField.type == 8) {
						struct.successful_requests_count = iprot
								.getNextIntValue();
						struct.setSuccessfulRequestsCountIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 2:
					if (schemeField.type == 8) {
						struct.failed_requests_count = iprot.getNextIntValue();
						struct.setFailedRequestsCountIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 3:
					if (schemeField.type == 8) {
						struct.last_request_duration_ms = iprot
								.getNextIntValue();
						struct.setLastRequestDurationMsIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				default:
					TProtocolUtil.skip(iprot, schemeField.type);
				}
				iprot.readFieldEnd();
			}
			iprot.currentStepPopOutStack();

			// These checks run only after the whole struct is consumed, so on failure the fields
			// already read remain assigned.
			if (!struct.isSetSuccessfulRequestsCount()) {
				throw new TProtocolException(
						"Required field 'successful_requests_count' was not found in serialized data! Struct: "
								+ struct.toString());
			}
			if (!struct.isSetFailedRequestsCount()) {
				throw new TProtocolException(
						"Required field 'failed_requests_count' was not found in serialized data! Struct: "
								+ struct.toString());
			}
			struct.validate();
		}

		@Override
		public void serializer(TProtocol oprot, ClientStats struct)
				throws TException {
			struct.validate();

			oprot.pushInStack(STRUCT_DESC);
			// Both counts are written whether or not their bits are set, so a reader always finds
			// them.
			oprot.writeTFieldEntrance(successfulRequestsField);
			oprot.writeIntValue(struct.successful_requests_count);
			oprot.writeFieldEnd();
			oprot.writeTFieldEntrance(failedRequestsField);
			oprot.writeIntValue(struct.failed_requests_count);
			oprot.writeFieldEnd();
			if (struct.isSetLastRequestDurationMs()) {
				oprot.writeTFieldEntrance(lastRequestDurationField);
				oprot.writeIntValue(struct.last_request_duration_ms);
				oprot.writeFieldEnd();
			}
			// Writes the type-0 marker that ends the standard reader's field loop.
			oprot.write_0_AsEndFlagOfObject();
			oprot.popOutStack();
		}
	}

	// TupleScheme
	private static class TupleSchemeFactory implements SchemeFactory {
		@Override
		public TupleSchemeImpl buildIScheme() {
			return new TupleSchemeImpl();
		}
	}

	private static class TupleSchemeImpl extends TupleScheme<ClientStats> {

		@Override
		public void serializer(TProtocol prot, ClientStats struct)
				throws TException {
			// The tuple form has no field headers, so writer and reader must agree on the order:
			// two counts, then a one-bit set, then the duration only if bit 0 is set.
			TTupleProtocol oprot = (TTupleProtocol) prot;
			oprot.writeIntValue(struct.successful_requests_count);
			oprot.writeIntValue(struct.failed_requests_count);
			BitSet optionBits = new BitSet();
			if (struct.isSetLastRequestDurationMs()) {
				optionBits.set(0);
			}
			// For example, a struct with the duration set writes both counts, the bitset with bit
			// 0 on, then the duration; without it the bitset is empty and nothing follows.
			oprot.writeBitSet(optionBits, 1);
			if (struct.isSetLastRequestDurationMs()) {
				oprot.writeIntValue(struct.last_request_duration_ms);
			}
		}

		@Override
		public void deserializer(TProtocol prot, ClientStats struct)
				throws TException {
			TTupleProtocol iprot = (TTupleProtocol) prot;
			struct.successful_requests_count = iprot.getNextIntValue();
			// Both counts are marked set unconditionally, since this form always carries them.
			struct.setSuccessfulRequestsCountIsSet(true);
			struct.failed_requests_count = iprot.getNextIntValue();
			struct.setFailedRequestsCountIsSet(true);
			// Reads the one-bit presence set written by serializer; bit 0 decides whether a third
			// int follows.
			BitSet incoming = iprot.readBitSet(1);
			if (incoming.get(0)) {
				struct.last_request_duration_ms = iprot.getNextIntValue();
				struct.setLastRequestDurationMsIsSet(true);
			}
		}
	}
	
}
