/*
 * Wraps either an InputStream or an OutputStream, chosen by constructor, and turns IOException
 * into TException so protocol code deals with one exception type. Only the stream passed in is
 * set, so each instance serves one direction.
 */
package com.m4399.stat.serializer;

import com.m4399.stat.model.TException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moves the bytes of a protocol to an OutputStream or from an InputStream.
 */
public class TIOStreamTransport {
    private InputStream mIn;
    private OutputStream mOut;

    public TIOStreamTransport(InputStream in) {
        mIn = in;
    }

    public TIOStreamTransport(OutputStream out) {
        mOut = out;
    }

    public void write(byte[] buf, int off, int len) throws TException {
        try {
            mOut.write(buf, off, len);
        } catch (IOException e) {
            throw new TException(e);
        }
    }

    public void write(int b) throws TException {
        try {
            mOut.write(b);
        } catch (IOException e) {
            throw new TException(e);
        }
    }

    /**
     * Reads exactly len bytes, or throws at the end of the stream.
     */
    public void readAll(byte[] buf, int off, int len) throws TException {
        try {
            while (len > 0) {
                // read may return fewer bytes than asked, so the loop advances off and len until
                // all arrive; -1 means the stream ended early.
                int n = mIn.read(buf, off, len);
                if (n < 0) {
                    throw new TException("end of stream");
                }
                off += n;
                len -= n;
            }
        } catch (IOException e) {
            throw new TException(e);
        }
    }

    public byte readByte() throws TException {
        // Goes through readAll with a one-byte buffer, so an ended stream throws instead of
        // returning -1.
        byte[] b = new byte[1];
        readAll(b, 0, 1);
        return b[0];
    }
}
