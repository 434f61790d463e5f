package com.framework.database;

import com.framework.manager.threadpool.BaseThreadPool;

/**
 * One thread, so the writes to a table keep their order.
 */
public class WriteDbThreadPool extends BaseThreadPool {
    public WriteDbThreadPool() {
        super(1);
    }
}
