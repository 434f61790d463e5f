package com.m.objectss.io;

import java.io.InputStream;

/**
 * Buffered binary input of the store, the reading side of {@link Output}.
 */
public class Input extends com.esotericsoftware.kryo.io.Input {

    public Input(InputStream inputStream) {
        super(inputStream);
    }
}
