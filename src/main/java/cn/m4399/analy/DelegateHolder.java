/*
 * Holds one AsciiBuffer, created with the holder and exposed through a getter.
 */
package cn.m4399.analy;

/**
 * 持有一个AsciiBuffer实例
 */
public final class DelegateHolder {
    public final AsciiBuffer delegate = new AsciiBuffer();

    public final AsciiBuffer getDelegate() {
        return delegate;
    }
}
