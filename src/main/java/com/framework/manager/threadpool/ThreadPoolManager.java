/*
 * Process-wide registry that maps pool keys to BaseThreadPool instances and dispatches tasks to
 * them. addTask looks up the pool under the task's key, creates it with the task's own
 * buildThreadPool if it is missing, and executes the task. removeTask forwards the task to the
 * matching pool. stopAllTask shuts every pool down and empties the map, so the next addTask builds
 * fresh pools. Every access to the map is made while holding the map's own lock.
 */
package com.framework.manager.threadpool;

import java.util.HashMap;

/**
 * 添加任务的时候 会按照 ThreadTask#getThreadPoolKey 区分线程池
 */
public class ThreadPoolManager {

    /**
     * Keyed by each task's getThreadPoolKey and locked on itself.
     */
    private final HashMap<String, BaseThreadPool> threadPoolMap  = new HashMap<>();
    private static ThreadPoolManager mInstance;

    public static ThreadPoolManager getInstance() {
        // Locking on the class for every call ensures only one instance is ever created, even when
        // threads race.
        synchronized (ThreadPoolManager.class) {
            if (mInstance == null) {
                mInstance = new ThreadPoolManager();
            }
            return mInstance;
        }
    }
    
    /**
     * 同步执行需求目前
     * @param task 扩展说明，暂未做同步扩展
     */
    public void addTask(BaseThreadTask task) {
        if (task == null) {
            return;
        }
        synchronized (threadPoolMap) {
            BaseThreadPool baseThreadPool = threadPoolMap.get(task.getThreadPoolKey());
            if (baseThreadPool == null) {
                // 新建线程池
                baseThreadPool = task.buildThreadPool();
                threadPoolMap.put(task.getThreadPoolKey(), baseThreadPool);
            }

            // execute runs while the map lock is held, so concurrent addTask calls are handled one
            // at a time.
            baseThreadPool.execute(task);
        }
    }

    public boolean removeTask(BaseThreadTask task) {
        BaseThreadPool baseThreadPool;
        synchronized (threadPoolMap) {
            baseThreadPool = threadPoolMap.get(task.getThreadPoolKey());
        }
        // If no pool exists for the key, nothing is removed and the method returns false.
        if (baseThreadPool != null) {
            return baseThreadPool.remove(task);
        }
        return false;
    }

    public void stopAllTask() {
        if (threadPoolMap != null) {
            synchronized (threadPoolMap) {
                for (BaseThreadPool baseThreadPool : threadPoolMap.values()) {
                    if (baseThreadPool != null) {
                        baseThreadPool.shutdownNow();
                    }
                }
                // Because the map is cleared after shutdown, a later addTask with the same key
                // builds a new pool instead of reusing a stopped one.
                threadPoolMap.clear();
            }
        }
    }

}
