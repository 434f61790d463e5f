/*
 * Hands a result of type T to onCompleted.
 */
package com.framework.manager.threadpool;

public interface ThreadCallback<T> {
    void onCompleted(T result);
}
