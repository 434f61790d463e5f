package com.m.objectss;

/**
 * Thrown when the object store can't use its directory or a value can't be (de)serialized.
 */
public class JettException extends RuntimeException {

    public JettException(String message) {
        super(message);
    }

    public JettException(String message, Throwable cause) {
        super(message, cause);
    }
}
