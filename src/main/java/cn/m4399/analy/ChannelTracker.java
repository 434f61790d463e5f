/*
 * Keeps an owning ActivityTracker, a running flag that starts false, and an AppAliveReporter built
 * around this tracker.
 */
package cn.m4399.analy;

public final class ChannelTracker {
    public final ActivityTracker owner;
    public boolean running;
    public final AppAliveReporter task;

    public ChannelTracker(ActivityTracker appLifeTracker2) {
        this.owner = appLifeTracker2;
        this.running = false;
        this.task = new AppAliveReporter(this);
    }

    /**
     * The int argument is ignored; this delegates to the single-argument constructor.
     */
    public ChannelTracker(ActivityTracker appLifeTracker2, int ignored) {
        this(appLifeTracker2);
    }
}
