/*
 * Runs a wrapped task, then reposts itself on the AnalyHandler after interval, so one post starts
 * the repetition.
 */
package cn.m4399.analy;

/**
 * A PeriodicTask decorates a Task for periodically execution the Task.
 */
public final class PeriodicTask implements Runnable {

    public final Runnable task;
    public final AnalyHandler handler;
    public final long interval;

    public PeriodicTask(final Runnable task, final AnalyHandler handler, final long interval) {
        this.task = task;
        this.handler = handler;
        this.interval = interval;
    }

    @Override
    public void run() {
        task.run();
        // Rescheduling follows the run, so a throwing task never reaches this line and repetition
        // stops.
        handler.postDelayed(this, interval);
    }
}
