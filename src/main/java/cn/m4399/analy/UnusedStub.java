package cn.m4399.analy;

/**
 * Implements ErrorListener and declares no members of its own.
 */
public final class UnusedStub implements ErrorListener {
}
