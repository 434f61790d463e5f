package cn.m4399.analy;

public final class PendingTask {
    public final AppLifeTracker2 handler;
    public final Runnable task;

    /**
     * Holds both references as given; neither is checked for null.
     */
    public PendingTask(AppLifeTracker2 inHandler, Runnable inTask) {
        handler = inHandler;
        task = inTask;
    }
}
