package com.m.objectss.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Reads what {@link Output} writes, in the same layout.
 */
public class Input {
    private final DataInputStream in;

    public Input(InputStream inputStream) {
        in = new DataInputStream(inputStream);
    }

    public int readVarInt(boolean optimizePositive) {
        int result = 0;
        try {
            for (int shift = 0; ; shift += 7) {
                int b = in.readUnsignedByte();
                result |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) break;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return optimizePositive ? result : (result >>> 1) ^ -(result & 1);
    }

    public String readString() {
        int length = readVarInt(true);
        if (length == 0) return null;
        return new String(readBytes(length - 1), java.nio.charset.StandardCharsets.UTF_8);
    }

    public boolean readBoolean() {
        try {
            return in.readBoolean();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public byte[] readBytes(int length) {
        byte[] values = new byte[length];
        try {
            in.readFully(values);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return values;
    }

    public char[] readChars(int length) {
        char[] values = new char[length];
        try {
            for (int i = 0; i < length; i++) values[i] = in.readChar();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return values;
    }

    public short[] readShorts(int length) {
        short[] values = new short[length];
        try {
            for (int i = 0; i < length; i++) values[i] = in.readShort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return values;
    }

    public int[] readInts(int length, boolean optimizePositive) {
        int[] values = new int[length];
        for (int i = 0; i < length; i++) values[i] = readVarInt(optimizePositive);
        return values;
    }

    public long[] readLongs(int length, boolean optimizePositive) {
        long[] values = new long[length];
        try {
            for (int i = 0; i < length; i++) values[i] = in.readLong();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return values;
    }

    public float[] readFloats(int length) {
        float[] values = new float[length];
        try {
            for (int i = 0; i < length; i++) values[i] = in.readFloat();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return values;
    }

    public double[] readDoubles(int length) {
        double[] values = new double[length];
        try {
            for (int i = 0; i < length; i++) values[i] = in.readDouble();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return values;
    }

    public void close() {
        try {
            in.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
