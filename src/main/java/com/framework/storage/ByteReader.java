/*
 * Reads values back from a BufferStream in ByteWriter's layout: little-endian numbers, one-byte
 * booleans, and strings as a 32-bit byte count plus UTF-8 bytes. If the stream starts with a key
 * table, the constructor loads it into mkeyItems and keeps only the bytes after it, so the keyed
 * gets can seek to recorded offsets. Sequential reads and keyed gets share one position. loadNext
 * hands a framed nested block to a child reader.
 */
package com.framework.storage;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ByteReader {

    private static final String UTF_8   = "UTF-8";

    private BufferStream baseStream = null;
    private Map<String,KeyValueItem> mkeyItems = new HashMap();

    /**
     * With a null stream the number and string reads return fallback values, while readByte,
     * readBoolean and the raw byte reads throw NullPointerException.
     */
    public ByteReader(BufferStream baseStream) {
        if (baseStream != null) {
            this.baseStream = baseStream;
            initKeys();
        }
    }

    /**
     * Table layout: marker, entry count, then per entry a key string, a type byte and an int
     * offset. The rest is copied into a fresh stream because the offsets count from the start of
     * the values.
     */
    private void initKeys() {

        if(checkKeys()){
            baseStream.setOffset(IStorage.HAVE_KEYS.length);
            int size = readInt32();
            for (int i = 0; i < size; i++) {
                String key = readString();
                byte type = readByte();
                int post = readInt32();
                KeyValueItem item = new KeyValueItem(key,ValueType.valueOf(type),post);
                mkeyItems.put(key,item);
            }

            int count = baseStream.getPosition();
            int left = baseStream.getLength() - count;
            byte[] values = new byte[left];
            baseStream.read(values, 0, values.length);
            baseStream = new BufferStream(values);
        }
    }

    /**
     * Checks the backing buffer from index 0 whatever the current position, without moving it.
     */
    private boolean checkKeys(){
        byte[] keys = IStorage.HAVE_KEYS;
        for (int i = 0;i < keys.length;i++){
            if(keys[i] != baseStream.buffer[i])
                return false;
        }
        return true;
    }

    public int read(byte[] buffer, int offset, int count) {
        return baseStream.read(buffer, offset, count);
    }

    public byte readByte() {
        return baseStream.readByte();
    }

    public byte[] readBytes(int count){
        byte[] buffer = new byte[count];
        baseStream.read(buffer,0,buffer.length);
        return buffer;
    }

    /**
     * Only byte 1 reads as true.
     */
    public Boolean readBoolean() {
        int value = baseStream.readByte();
        if (value == 1) {
            return true;
        }
        return false;
    }

    public char readChar(){
        if(baseStream != null){
            return (char)baseStream.readByte();
        }
        return '\0';
    }

    /**
     * count is in bytes, not characters; the result is null if decoding throws.
     */
    public char[] readChars(int count){
        byte[] buffer = new byte[count];
        baseStream.read(buffer,0,buffer.length);
        char[] vaules = null;
        try {
            vaules = new String(buffer,0,buffer.length,UTF_8).toCharArray();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return vaules;
    }

    /**
     * Low byte first: bytes {0x2C, 0x01, 0, 0} give 300.
     */
    public Integer readInt32() {
        if (baseStream != null) {
            byte[] buf = new byte[4];
            baseStream.read(buf, 0, buf.length);
            int ret = 0;
            ret |= (buf[0]) & 255; // 低位' & 255'指的是屏蔽符号位的影响
            ret |= ((buf[1] & 255)) << 8;
            ret |= ((buf[2] & 255)) << 16;
            ret |= ((buf[3] & 255)) << 24;
            return ret;
        }
        return -1;
    }

    /**
     * Only the low byte is masked, so the high byte's sign carries into the result: {0x34, 0x12}
     * gives 0x1234, and {0xFF, 0xFF} gives -1.
     */
    public Short readInt16() {
        if (baseStream != null) {
            byte[] buf = new byte[2];
            baseStream.read(buf, 0, buf.length);
            short ret = 0;
            ret |= ((short)buf[0]) & 0xFF;
            ret |= ((short)buf[1]) << 8;
            return ret;
        }
        return -1;
    }

    public Long readInt64() {
        if (baseStream != null) {
            byte[] buf = new byte[8];
            baseStream.read(buf, 0, buf.length);
            long ret = 0;
            for (int i = 0; i < 8; i++) {
                ret |= ((long)buf[i] & 0xFF) << (8 * i);
            }
            return ret;
        }
        return -1l;
    }

    /**
     * Each OR of a sign-extended byte is followed by a mask that clears the extended bits; {0, 0,
     * 0x80, 0x3F} builds 0x3F800000, which intBitsToFloat turns into 1.0f.
     */
    public Float readFloat() {
        if (baseStream != null) {
            byte[] buf = new byte[4];
            baseStream.read(buf, 0, buf.length);
            int ret = 0;
            ret |= (((long)buf[0]) & 0xFF);
            ret |= (((long)buf[1]) << 8);
            ret &= 0xFFFF;
            ret |= (((long)buf[2]) << 16);
            ret &= 0xFFFFFF;
            ret |= (((long)buf[3]) << 24);
            return Float.intBitsToFloat(ret);
        }
        return -1.0f;
    }

    /**
     * A count of zero or less returns "" without reading more.
     */
    public String readString(){

        if (baseStream != null) {
            int count = readInt32();
            if (count > 0) {
                try {
                    byte[] buffer = new byte[count];
                    this.baseStream.read(buffer, 0,buffer.length);
                    return new String(buffer,0,buffer.length,UTF_8);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return "";
    }

    /**
     * Each keyed get returns the value only when the key exists with the same type; otherwise it
     * returns a fallback (false, -1, -1.0f or "") that cannot be told apart from a stored value
     * equal to it.
     */
    public boolean getBoolean(String key){
        KeyValueItem item = mkeyItems.get(key);
        if(item != null && item.getType()== ValueType.Boolean){
            // The offset is absolute within the payload, and sequential reads afterwards continue
            // right after this value.
            baseStream.seek(item.getPostion(),BufferStream.SeekOrigin.Begin);
            return readBoolean();
        }
        return false;
    }

    public Short getInt16(String key){
        KeyValueItem item = mkeyItems.get(key);
        if(item != null && item.getType() == ValueType.Int16){
            baseStream.seek(item.getPostion(),BufferStream.SeekOrigin.Begin);
            return readInt16();
        }
        return -1;
    }


    public Integer getInt32(String key){
        KeyValueItem item = mkeyItems.get(key);
        if(item != null && item.getType() == ValueType.Int32){
            baseStream.seek(item.getPostion(),BufferStream.SeekOrigin.Begin);
            return readInt32();
        }
        return -1;
    }

    public Long getInt64(String key){
        KeyValueItem item = mkeyItems.get(key);
        if(item != null && item.getType() == ValueType.Int64){
            baseStream.seek(item.getPostion(),BufferStream.SeekOrigin.Begin);
            return readInt64();
        }
        return -1l;
    }

    public float getFloat(String key){
        KeyValueItem item = mkeyItems.get(key);
        if(item != null && item.getType() == ValueType.Float){
            baseStream.seek(item.getPostion(),BufferStream.SeekOrigin.Begin);
            return readFloat();
        }
        return -1.0f;
    }

    public String getString(String key){
        KeyValueItem item = mkeyItems.get(key);
        if(item != null && item.getType() == ValueType.String){
            baseStream.seek(item.getPostion(),BufferStream.SeekOrigin.Begin);
            return readString();
        }
        return "";
    }


    /**
     * Expects the instance marker, a 32-bit length and that many bytes; without the marker the
     * position is restored and the item is left unchanged. The child reader lets the item see only
     * its own bytes and any key table at their head.
     */
    public void loadNext(IStorage item) {

        if (item == null)
            return;

        if (!checkInsBegin()) {
            return;
        }

        int length = readInt32(); // 数据大小
        byte[] buffer = new byte[length];
        read(buffer, 0, buffer.length);

        ByteReader reader = new ByteReader(new BufferStream(buffer));
        item.load(reader);
    }

    private boolean checkInsBegin() {
        byte[] tmp = IStorage.INST_BEGIN;


        int orgin = baseStream.getPosition();

        byte[] buf = new byte[tmp.length];
        baseStream.read(buf, 0, buf.length);

        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i] == buf[i]) {
                continue;
            } else {
                baseStream.seek(orgin, BufferStream.SeekOrigin.Begin);
                return false;
            }
        }
        return true;
    }


}
