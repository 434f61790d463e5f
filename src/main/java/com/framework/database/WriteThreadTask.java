/*
 * Base for write tasks whose run callers override; it names WriteDbThreadPool and the key
 * "WriteDbThreadPool" to BaseThreadTask, while BaseDatabaseAccess executes these tasks directly on
 * its per-table pools.
 */
package com.framework.database;

import com.framework.manager.threadpool.BaseThreadPool;
import com.framework.manager.threadpool.BaseThreadTask;

public class WriteThreadTask extends BaseThreadTask {
    @Override
    public void run() {

    }

    @Override
    protected BaseThreadPool buildThreadPool() {
        return new WriteDbThreadPool();
    }

    @Override
    protected String getThreadPoolKey() {
        return "WriteDbThreadPool";
    }
}
