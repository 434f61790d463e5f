/*
 * Checked exception that carries only a message for an SDK-reported error.
 */
package cn.m4399.analy;

/**
 * 表示SDK返回的错误
 */
public final class CheckedSdkException extends Exception {
    public CheckedSdkException(String message) {
        super(message);
    }
}
