/*
 * Runs the wrapped task at most once across all callers. Before running it, the task unregisters
 * the observer held in the reference, so later state changes no longer reach that observer.
 */
package cn.m4399.analy;

import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 只执行一次的任务：执行前移除已注册的观察者
 */
public final class ObserverRemovalTask implements Runnable {
    public final AtomicReference observerRef; // 监听者
    public final AtomicBoolean hasRun; // 是否已执行
    public final Runnable task;

    public ObserverRemovalTask(AtomicReference observerRef, Runnable task) {
        this.observerRef = observerRef;
        this.task = task;
        this.hasRun = new AtomicBoolean(false);
    }

    @Override
    public final void run() {
        // Both the observer callback and the delayed timeout call run; only the first caller gets
        // past this check.
        if (hasRun.compareAndSet(false, true)) {
            Observer observer = (Observer) this.observerRef.get();
            // A null reference is allowed and simply skips removal.
            if (null != observer) IdentifierManager.stateHolder.deleteObserver(observer);
            this.task.run();
        }
    }
}
