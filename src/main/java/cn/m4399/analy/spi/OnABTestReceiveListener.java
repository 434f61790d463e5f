package cn.m4399.analy.spi;

/**
 * Receives the value of an A/B test variable, or its default, on the main thread.
 */
public interface OnABTestReceiveListener<T> {
    void onResult(T result);
}
