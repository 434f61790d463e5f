/*
 * Immutable pair of an ActivityTracker and a Runnable, both fixed at construction.
 */
package cn.m4399.analy;

public final class PendingTask {
    public final ActivityTracker owner;
    public final Runnable runnable;

    public PendingTask(ActivityTracker inHandler, Runnable inTask) {
        owner = inHandler;
        runnable = inTask;
    }
}
