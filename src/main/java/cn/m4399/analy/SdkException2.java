package cn.m4399.analy;

/**
 * 表示SDK返回的错误
 */
public final class SdkException2 extends Exception {
    /**
     * Carries only a message, with no cause attached.
     */
    public SdkException2(String message) {
        super(message);
    }
}
