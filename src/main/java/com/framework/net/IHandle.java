package com.framework.net;

/**
 * Handle of a request that has been sent.
 */
public interface IHandle {
    boolean cancel(boolean mayInterruptIfRunning);

    void cancel();

    boolean isFinished();

    boolean isCancelled();
}
