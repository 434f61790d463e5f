/*
 * Appends values to a BufferStream in write order, for ByteReader to read back. The put methods
 * also record each key's type and current offset, and toArray places those entries as a key table
 * ahead of the written bytes. saveNext frames a nested IStorage produced by a separate child
 * writer.
 */
package com.framework.storage;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ByteWriter {
    private final static String UTF_8 = "UTF-8";
    private BufferStream baseStream = null;
    private Map<String,KeyValueItem> mkeyItems = new HashMap();

    public ByteWriter() {
        baseStream = new BufferStream();
    }

    /**
     * With a null stream, writes are skipped and postion returns -1.
     */
    public ByteWriter(BufferStream baseStream) {

        if (baseStream != null) {
            this.baseStream = baseStream;
        }
    }

    public void flush() {
        if (baseStream != null) {
            baseStream.flush();
        }
    }

    public int postion(){
        if(baseStream != null){
            return baseStream.getPosition();
        }
        return -1;
    }

    public void seek(int offset){
        if(baseStream != null){
            baseStream.seek(offset, BufferStream.SeekOrigin.Current);
        }
    }

    /**
     * A null buffer throws NullPointerException at buffer.length; only the three-argument overload
     * skips null.
     */
    public void write(byte[] buffer) {
        write(buffer, 0, buffer.length);
    }

    public void write(byte[] buffer, int offset, int count) {
        if (buffer != null && baseStream != null) {
            baseStream.write(buffer, offset, count);
        }
    }

    public void write(byte value){
        if (baseStream != null) {
            baseStream.writeByte(value);
        }
    }

    public void write(short value) {

        byte[] buf = {};
        write(buf);
    }

    public void write(int value) {
        byte[] buf = {};
        write(buf);
    }

    /**
     * Low byte first, matching readInt64: 258 is written as {0x02, 0x01, 0, 0, 0, 0, 0, 0}.
     */
    public void write(long value) {
        byte[] buf = new byte[8];
        if (value != 0) {
            for (int i = 0; i < 8; i++) {
                buf[i] = (byte) ((value >>> (8 * i)) & 0xFF);
            }
        }
        write(buf);
    }

    /**
     * The loop yields the bits high byte first and the swap reverses them for readFloat: 1.0f
     * (0x3F800000) becomes {0, 0, 0x80, 0x3F}.
     */
    public void write(float value) {
        int intVal = Float.floatToIntBits(value);
        byte[] buf = new byte[4];
        for (int i = 0; i < 4; i++) {
            buf[i] = (byte) (intVal >> (24 - i * 8));
        }

        byte[] tmp = new byte[4];

        System.arraycopy(buf, 0, tmp, 0, 4);
        for (int i = 0; i < 2; i++) {
            byte temp = tmp[i];
            tmp[i] = tmp[4 - i - 1];
            tmp[4 - i - 1] = temp;
        }

        write(tmp);
    }

    public void write(boolean value) {
        if (baseStream != null) {
            byte b = value ? (byte) 1 : 0;
            baseStream.writeByte(b);
        }
    }

    /**
     * The prefix counts UTF-8 bytes, so "é" gets 2; null and "" both take write(0) and are not
     * told apart.
     */
    public void write(String  value) {
        if (!TextUtils.isEmpty(value)) {
            try {

                byte[] buffer = value.getBytes(UTF_8);
                int length = buffer.length;
                write(length);

                if (length > 0) {
                    write(buffer);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            write(0);
        }
    }

    /**
     * No length prefix is written, so the reader must already know the byte count, for example for
     * readBytes or readChars.
     */
    public void writeString(String string) {
        if (string != null) {
            try {
                byte[] buffer = string.getBytes(UTF_8);
                if (buffer.length > 0) {
                    write(buffer);
                }
            } catch (UnsupportedEncodingException e) {
                e.fillInStackTrace();
            }
        }
    }

    /**
     * The offset is taken before writing, so it points at the value's first byte; putting a key
     * again replaces its entry and leaves the earlier bytes unreachable by key.
     */
    public void put(String  key,short value){
        int post = postion();
        KeyValueItem item = new KeyValueItem(key,ValueType.Int16,post);
        mkeyItems.put(key,item);
        write(value);
    }

    public void put(String  key,int value){
        int post = postion();
        KeyValueItem item = new KeyValueItem(key,ValueType.Int32,post);
        mkeyItems.put(key,item);
        write(value);
    }

    public void put(String  key ,String value){
        int post = postion();
        KeyValueItem item = new KeyValueItem(key,ValueType.String,post);
        mkeyItems.put(key,item);
        write(value);
    }

    public void put(String  key ,long value){
        int post = postion();
        KeyValueItem item = new KeyValueItem(key,ValueType.Int64,post);
        mkeyItems.put(key,item);
        write(value);
    }

    public void put(String  key ,float value){
        int post = postion();
        KeyValueItem item = new KeyValueItem(key,ValueType.Float,post);
        mkeyItems.put(key,item);
        write(value);
    }

    public void put(String  key ,boolean value){
        int post = postion();
        KeyValueItem item = new KeyValueItem(key,ValueType.Boolean,post);
        mkeyItems.put(key,item);
        write(value);
    }

    /**
     * A null item writes nothing. The item saves into its own writer so its length is known before
     * the marker, length and bytes are written, the layout loadNext expects.
     */
    public void saveNext(IStorage item) {

        if (item == null)
            return;

        ByteWriter writer = new ByteWriter();
        item.save(writer);

        byte[] buffer = writer.toArray();

        write(IStorage.INST_BEGIN);
        write(buffer.length);
        write(buffer);

        writer.flush();
    }

    /**
     * With no keys the buffer is returned unchanged. Otherwise the result is marker, entry count,
     * then per entry key, type code and offset, then the payload; offsets stay relative to the
     * payload because ByteReader re-bases to it. HashMap order varies, but the reader looks
     * entries up by key.
     */
    public byte[] toArray() {
        byte[] values = null;
        if(baseStream != null){
           values = baseStream.toArray();

            int size = mkeyItems.size();
            if(size > 0){

                ByteWriter writer = new ByteWriter();
                writer.write(IStorage.HAVE_KEYS);
                writer.write(size);

                Collection<KeyValueItem> items =  mkeyItems.values();
                for (KeyValueItem item : items){
                    writer.write(item.getKey());
                    writer.write(item.getType().getValue());
                    writer.write(item.getPostion());
                }

                writer.write(values);
                values = writer.baseStream.toArray();
            }
        }
        return values;
    }



}
