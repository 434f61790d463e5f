/*
 * Base for runnable tasks that send themselves to ThreadPoolManager. start hands the task to the
 * pool chosen by getThreadPoolKey, and cancel asks that pool to remove it.
 */
package com.framework.manager.threadpool;

public abstract class BaseThreadTask implements Runnable {
    /** 扩展说明，可根据实际用途 修改为 enum 形式的业务类型 */
    protected String taskName = null;

    public BaseThreadTask() {
        this.taskName = this.toString();
    }

    public BaseThreadTask(String taskName) {
        this.taskName = taskName;
    }

    public void start() {
        ThreadPoolManager.getInstance().addTask(this);
    }

    public void cancel() {
        ThreadPoolManager.getInstance().removeTask(this);
    }

    /** 线程池的key，唯一区分线程池的标识 不为空 */
    protected abstract String getThreadPoolKey();

    /**
     * Called only when the manager has no pool for this key yet, so the pool it returns is shared
     * by every later task with the same key.
     */
    protected abstract BaseThreadPool buildThreadPool();

    public String getTaskName() {
        // For example, key "io" and name "download" give "io_download".
        return this.getThreadPoolKey() + '_' + taskName;
    }
}
