package com.m.objectss.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Binary output of the object store. Counts are varints (7 bits a byte, low bits first); a string
 * is its UTF-8 length + 1 (0 for null) followed by the bytes.
 */
public class Output {
    private final DataOutputStream out;

    public Output(OutputStream outputStream) {
        out = new DataOutputStream(outputStream);
    }

    /**
     * With optimizePositive false the value is zigzag-encoded first, so small negatives stay short.
     */
    public int writeVarInt(int value, boolean optimizePositive) {
        if (!optimizePositive) value = (value << 1) ^ (value >> 31);
        int count = 1;
        try {
            while ((value & ~0x7F) != 0) {
                out.writeByte((value & 0x7F) | 0x80);
                value >>>= 7;
                count++;
            }
            out.writeByte(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return count;
    }

    public void writeString(String value) {
        if (value == null) {
            writeVarInt(0, true);
            return;
        }
        byte[] bytes = value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        writeVarInt(bytes.length + 1, true);
        writeBytes(bytes);
    }

    public void writeBoolean(boolean value) {
        try {
            out.writeBoolean(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeBytes(byte[] values) {
        try {
            out.write(values);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeChars(char[] values) {
        try {
            for (char v : values) out.writeChar(v);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeShorts(short[] values) {
        try {
            for (short v : values) out.writeShort(v);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeInts(int[] values, boolean optimizePositive) {
        for (int v : values) writeVarInt(v, optimizePositive);
    }

    public void writeLongs(long[] values, boolean optimizePositive) {
        try {
            for (long v : values) out.writeLong(v);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeFloats(float[] values) {
        try {
            for (float v : values) out.writeFloat(v);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeDoubles(double[] values) {
        try {
            for (double v : values) out.writeDouble(v);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void close() {
        try {
            out.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
