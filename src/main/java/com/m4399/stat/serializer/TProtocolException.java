/*
 * A TException raised for malformed data, such as a negative length or an unknown type.
 */
package com.m4399.stat.serializer;

import com.m4399.stat.model.TException;

public class TProtocolException extends TException {
    private static final long serialVersionUID = 1L;

    public TProtocolException(String message) {
        super(message);
    }
}
