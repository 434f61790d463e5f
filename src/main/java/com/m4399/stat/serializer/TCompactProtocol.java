/*
 * Encodes numbers as zigzag varints and strings as length-prefixed UTF-8, with field headers that
 * track the last id per struct. pushInStack and popOutStack save and restore that id around a
 * nested struct, so every struct write or read must pair them; reads reach the same state through
 * currentStepPushIntoStack. Maps get a varint size and, when not empty, one byte holding key and
 * value types.
 */
package com.m4399.stat.serializer;

import com.m4399.stat.model.TException;

import java.nio.charset.StandardCharsets;

/**
 * Compact binary protocol: zigzag varints for numbers, length-prefixed UTF-8 strings, and field
 * headers that carry the id as a delta from the previous field of the same struct when it is 1 to
 * 15 (one byte: delta in the high nibble, type in the low one). Type 0 ends a struct.
 */
public class TCompactProtocol extends TProtocol {
    /** Last field id of each enclosing struct, restored when the nested struct ends. */
    private final ShortStack mLastFields = new ShortStack(15);
    /**
     * Id of the last field header in the current struct; deltas are measured from it, and it
     * restarts at 0 in each new struct.
     */
    private short mLastFieldId = 0;

    public TCompactProtocol(TIOStreamTransport trans) {
        super(trans);
    }

    @Override
    public Class<? extends IScheme> SchemeClass() {
        return StandardScheme.class;
    }

    @Override
    public void pushInStack(TStruct struct) {
        mLastFields.pushIntoStack(mLastFieldId);
        mLastFieldId = 0;
    }

    @Override
    public void popOutStack() {
        mLastFieldId = mLastFields.popOutStack();
    }

    @Override
    public void writeTFieldEntrance(TField field) throws TException {
        // E.g. last id 0 and field id 2 gives delta 2 and the single byte 0x2A for type 10; a
        // delta of 0, a negative one or one above 15 takes the long form.
        int delta = field.field_id - mLastFieldId;
        if (delta > 0 && delta <= 15) {
            trans.write((delta << 4) | field.type);
        } else {
            trans.write(field.type);
            // Long form: the type byte alone, then the id as a zigzag varint, which the reader
            // spots by a zero high nibble.
            writeVarint64(zigzag(field.field_id));
        }
        mLastFieldId = field.field_id;
    }

    @Override
    public void writeFieldEnd() {
    }

    @Override
    public void write_0_AsEndFlagOfObject() throws TException {
        trans.write(0);
    }

    @Override
    public void writeMapInfo(TMap map) throws TException {
        writeVarint64(map.mapSize);
        if (map.mapSize > 0) {
            // An empty map writes no type byte; getTMap mirrors this and reports types 0.
            trans.write((map.keyType << 4) | map.valueType);
        }
    }

    @Override
    public void writeMapEnd() {
    }

    @Override
    public void writeIntValue(int i) throws TException {
        writeVarint64(zigzag(i));
    }

    @Override
    public void writeLongValue(long l) throws TException {
        writeVarint64(zigzag(l));
    }

    @Override
    public void writeStringValue(String s) throws TException {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarint64(bytes.length);
        trans.write(bytes, 0, bytes.length);
    }

    @Override
    public void currentStepPushIntoStack() {
        pushInStack(null);
    }

    @Override
    public void currentStepPopOutStack() {
        popOutStack();
    }

    @Override
    public TField TFieldDeserializer() throws TException {
        int header = trans.readByte() & 0xff;
        byte type = (byte) (header & 0x0f);
        if (type == 0) {
            return new TField("", (byte) 0, (short) 0);
        }
        // The header was masked to 0..255, so the shift gives a delta of 0 to 15, where 0 means
        // the id follows in the long form.
        int delta = header >> 4;
        short id = delta != 0 ? (short) (mLastFieldId + delta) : (short) unzigzag(readVarint64());
        mLastFieldId = id;
        return new TField("", type, id);
    }

    @Override
    public void readFieldEnd() {
    }

    @Override
    public TMap getTMap() throws TException {
        // A size that turns negative in the int cast is rejected.
        int size = (int) readVarint64();
        if (size < 0) {
            throw new TProtocolException("Negative length: " + size);
        }
        int types = size == 0 ? 0 : trans.readByte() & 0xff;
        return new TMap((byte) (types >> 4), (byte) (types & 0x0f), size);
    }

    @Override
    public void readMapEnd() {
    }

    @Override
    public int getNextIntValue() throws TException {
        return (int) unzigzag(readVarint64());
    }

    @Override
    public long getNextLongValue() throws TException {
        return unzigzag(readVarint64());
    }

    @Override
    public String getStringValue() throws TException {
        int length = (int) readVarint64();
        if (length < 0) {
            throw new TProtocolException("Negative length: " + length);
        }
        byte[] bytes = new byte[length];
        trans.readAll(bytes, 0, length);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static long zigzag(long n) {
        // Maps signed to unsigned so small magnitudes stay short: 0 to 0, -1 to 1, 1 to 2, -2 to
        // 3.
        return (n << 1) ^ (n >> 63);
    }

    private static long unzigzag(long n) {
        return (n >>> 1) ^ -(n & 1);
    }

    private void writeVarint64(long n) throws TException {
        // Seven bits per byte, low first, with 0x80 on all but the last; e.g. 300 becomes 0xAC
        // 0x02.
        while ((n & ~0x7FL) != 0) {
            trans.write((int) ((n & 0x7F) | 0x80));
            n >>>= 7;
        }
        trans.write((int) n);
    }

    private long readVarint64() throws TException {
        long result = 0;
        // Reads at most ten bytes, since the shifts run 0 to 63 in steps of 7; a tenth byte with
        // its high bit set throws.
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = trans.readByte();
            result |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new TProtocolException("Variable-length int over 10 bytes.");
    }
}
