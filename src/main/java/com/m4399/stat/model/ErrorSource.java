/*
 * Names where an error came from, each constant carrying the fixed integer index used on the wire;
 * fromEnumIndex maps back, returning null for unknown indices.
 */
package com.m4399.stat.model;

public enum ErrorSource implements TEnum {
	crash(1),
	nonCrash(2);

	private final int enumIndex;

	private ErrorSource(int enumIndex) {
		this.enumIndex = enumIndex;
	}

	@Override
	public int getEnumIndex() {
		return this.enumIndex;
	}

	public static ErrorSource fromEnumIndex(int enumIndex) {
		switch (enumIndex) {
		case 1:
			return crash;
		case 2:
			return nonCrash;
		default:
			return null;
		}
	}
}
