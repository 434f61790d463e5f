/*
 * Small I/O helpers: closing without raising errors, and reading a whole FileChannel into memory.
 */
package cn.m4399.analy;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public abstract class IoUtils {
    /**
     * Null is ignored, and any Throwable from close, not only IOException, is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }

    public static byte[] readBytesFromChannel(FileChannel fileChannel) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                ByteBuffer allocate = ByteBuffer.allocate(100);
                int position = 0;
                int total = 0;
                while (true) {
                    // Positional reads start at offset 0 and do not move the channel's own
                    // position. A 250-byte file reads 100, 100, then 50, and the next read returns
                    // -1, ending the loop; a return of 0 also ends it.
                    int read = fileChannel.read(allocate, position);
                    if (read <= 0) {
                        break;
                    }
                    position += read;
                    total += read;
                    byteArrayOutputStream.write(allocate.array(), 0, read);
                    allocate.clear();
                }
                byte[] array = byteArrayOutputStream.toByteArray();
                // Content starting with four zero bytes is rejected. Content shorter than four
                // bytes skips the check and is returned as is.
                if (total >= 4 && (array[0] & 255) == 0 && (array[1] & 255) == 0 && (array[2] & 255) == 0 && (array[3] & 255) == 0) {
                    throw new IOException("read bytes not utf-8");
                }
                return array;
            } catch (Exception e) {
                // Every failure reaches the caller as an IOException, including the zero-byte
                // check above, which is caught here and wrapped again.
                throw new IOException(e);
            }
        } finally {
            closeQuietly(byteArrayOutputStream);
        }
    }
}
