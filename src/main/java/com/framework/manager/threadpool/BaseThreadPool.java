package com.framework.manager.threadpool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Pool of ThreadPoolManager; tasks wait in an unbounded queue, so at most threadCount run at once.
 */
public abstract class BaseThreadPool extends ThreadPoolExecutor {
    protected BaseThreadPool(int threadCount) {
        super(threadCount, threadCount, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        allowCoreThreadTimeOut(true);
    }
}
