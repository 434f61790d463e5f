package cn.m4399.analy;

import android.os.SystemClock;

/**
 * While the app has a started activity, records the alive time every second, so that a session
 * cut off without its end report can be closed on the next start.
 */
public final class AppAliveReporter implements Runnable {
    private static final long PERIOD_MILLIS = 1000L;
    private final ChannelTracker tracker;

    public AppAliveReporter(ChannelTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        if (tracker.running) {
            KeyValueStore.instance.edit().put("app_life.app_alive_milliseconds", SystemClock.elapsedRealtime());
            tracker.owner.getHandler().postDelayed(this, PERIOD_MILLIS);
        }
    }
}
