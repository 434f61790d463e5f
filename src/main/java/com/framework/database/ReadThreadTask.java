/*
 * Base for read tasks: callers override run, and the task gives BaseThreadTask a ReadDbThreadPool
 * to build under the key "ReadDbThreadPool".
 */
package com.framework.database;

import com.framework.manager.threadpool.BaseThreadPool;
import com.framework.manager.threadpool.BaseThreadTask;

public class ReadThreadTask extends BaseThreadTask {
    @Override
    public void run() {

    }

    @Override
    protected BaseThreadPool buildThreadPool() {
        return new ReadDbThreadPool();
    }

    @Override
    protected String getThreadPoolKey() {
        return "ReadDbThreadPool";
    }
}
