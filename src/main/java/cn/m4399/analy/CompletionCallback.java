/*
 * One callback shape for async work, receiving an exception and a data value together.
 */
package cn.m4399.analy;

/**
 * 定义统一的回调模型
 */
public interface CompletionCallback<T> {
    void onCompleted(Exception e, T data);
}
