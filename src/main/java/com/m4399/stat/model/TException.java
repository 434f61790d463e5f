/*
 * Checked exception type, thrown for example by IScheme methods; its constructors only pass
 * message and cause to Exception.
 */
package com.m4399.stat.model;

/**
 * 一般异常类型
 *
 *
 */
public class TException extends Exception {
	private static final long serialVersionUID = 1L;

	public TException() {
		super();
	}

	public TException(String message) {
		super(message);
	}

	public TException(Throwable cause) {
		super(cause);
	}

	public TException(String message, Throwable cause) {
		super(message, cause);
	}
}
