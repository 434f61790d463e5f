package cn.m4399.analy;

public final class ChannelTracker {
    public final AppLifeTracker2 config;
    public boolean enabled;
    public final AppAliveReporter listener;

    public ChannelTracker(AppLifeTracker2 appLifeTracker2) {
        this.config = appLifeTracker2;
        this.enabled = false;
        this.listener = new AppAliveReporter(this);
    }

    public ChannelTracker(AppLifeTracker2 appLifeTracker2, int ignored) {
        this(appLifeTracker2);
    }
}
