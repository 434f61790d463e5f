package com.m.objectss.io;

import java.io.OutputStream;

/**
 * Buffered binary output of the store (varints, strings, primitive arrays), as Kryo writes it.
 */
public class Output extends com.esotericsoftware.kryo.io.Output {

    public Output(OutputStream outputStream) {
        super(outputStream);
    }
}
