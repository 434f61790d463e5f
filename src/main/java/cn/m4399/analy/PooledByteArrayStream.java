/*
 * Byte output stream whose backing arrays are borrowed from a ByteArrayPool; growth swaps in a
 * larger pooled array and hands the outgrown one back.
 */
package cn.m4399.analy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

//buf从bufferPool借用，close时将buf交还bufferPool
public final class PooledByteArrayStream extends ByteArrayOutputStream {

    public final ByteArrayPool bufferPool;

    @Override
    public final synchronized void write(int oneByte) {
        // Requests double the needed size, e.g. a full 256-byte buffer asks for 514; data is
        // copied before the old array returns to the pool.
        if (count + 1 > buf.length) {
            byte[] newBuff = bufferPool.take(((count + 1) * 2));
            System.arraycopy(buf, 0, newBuff, 0, count);
            bufferPool.put(buf);
            buf = newBuff;
        }
        super.write(oneByte);
    }

    @Override
    public final synchronized void write(byte[] buffer, int offset, int len) {
        if (count + len > buf.length) {
            byte[] newBuff = bufferPool.take(((count + len) * 2));
            System.arraycopy(buf, 0, newBuff, 0, count);
            bufferPool.put(buf);
            buf = newBuff;
        }
        super.write(buffer, offset, len);
    }

    public PooledByteArrayStream(ByteArrayPool bufferPool, int size) {
        this.bufferPool = bufferPool;
        // 获得至少256大小的字节数组
        buf = bufferPool.take(Math.max(size, 256));
    }

    @Override
    public final void close() throws IOException {
        bufferPool.put(buf);//buf交还缓冲池
        // After close the stream holds no buffer, so it must not be written to again.
        buf = null;//清空buf
        super.close();
    }

    @Override
    public final void finalize() {
        bufferPool.put(buf);
    }
}
