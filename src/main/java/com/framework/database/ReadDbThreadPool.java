/*
 * Database reads run here, at most three at once, others wait.
 */
package com.framework.database;

import com.framework.manager.threadpool.BaseThreadPool;

public class ReadDbThreadPool extends BaseThreadPool {
    public ReadDbThreadPool() {
        super(3);
    }
}
