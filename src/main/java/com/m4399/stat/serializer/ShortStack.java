/*
 * Array-backed stack of shorts where stackPointer indexes the top element and is -1 when empty.
 * Pushing onto a full array first doubles it, copying the old contents. Pop and peek do no empty
 * check, so on an empty stack they read index -1 and throw ArrayIndexOutOfBoundsException. clear
 * only resets the pointer, and toString prints the whole array with the top element wrapped in >>
 * and <<.
 */
package com.m4399.stat.serializer;

/**
 * A variable-size stack backed by an array.
 *
 *
 */
public class ShortStack {
	private int stackPointer = -1;
	private short[] stack;

	public ShortStack(int stackSize) {
		this.stack = new short[stackSize];
	}

	public short popOutStack() {
		return this.stack[stackPointer--];
	}

	public void pushIntoStack(short element) {
		int size = stack.length;
		if (size == stackPointer + 1) {
			grow();
		}
		this.stack[1 + stackPointer++] = element;
	}

	/** Doubles the size of the array to match the growing amount of data. */
	private void grow() {
		short[] n = new short[this.stack.length * 2];
		System.arraycopy(this.stack, 0, n, 0, this.stack.length);
		this.stack = n;
	}
	
	public short peek() {
		return this.stack[stackPointer];
	}
	
	public void clear() {
		stackPointer = -1;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("<ShortStack vector:[");
		for(int i = 0; i < this.stack.length; i++) {
			if(i != 0) {
				sb.append(" ");
			}
			
			if(i == stackPointer) {
				sb.append(">>");
			}
			sb.append(this.stack[i]);
			if(i == stackPointer) {
				sb.append("<<");
			}
			
		}
		sb.append("]>");
		return sb.toString();
	}
}
