/*
 * Unchecked exception that carries only a message.
 */
package cn.m4399.analy;

public final class SdkException extends RuntimeException {
    public SdkException(final String s) {
        super(s);
    }
}
