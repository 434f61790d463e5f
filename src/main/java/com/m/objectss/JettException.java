package com.m.objectss;

public class JettException extends RuntimeException {

    public JettException(String message) {
        super(message);
    }

    public JettException(String message, Throwable cause) {
        super(message, cause);
    }
}
