/*
 * Abstract timer that emits paired "$ViewStart" and "$ViewEnd" events, letting subclasses add
 * properties for each phase before commit.
 */
package cn.m4399.analy;

import android.os.SystemClock;

import cn.m4399.analy.api.MobileEvent;

public abstract class ViewTimer {

    private long mStartT;
    private boolean mStartCommitted = false;

    /**
     * 手动标记View开始
     */
    public synchronized void start() {
        // A second start before end is ignored, so the first start time stands.
        if (!mStartCommitted) {
            mStartT = SystemClock.elapsedRealtime();

            MobileEvent event = MobileEvent.maker("$ViewStart");
            eventProperty(Phase.START, event);
            event.commit();

            mStartCommitted = true;
        }
    }

    /**
     * 手动标记View结束
     */
    public synchronized void end() {
        if (mStartCommitted) {
            // Milliseconds since start on the monotonic clock, so 1000 then 3500 gives 2500; an
            // end without a prior start does nothing.
            long duration = SystemClock.elapsedRealtime() - mStartT;

            MobileEvent event = MobileEvent.maker("$ViewEnd")
                    .property("$duration", duration);
            eventProperty(Phase.END, event);
            event.commit();

            mStartCommitted = false;
        }
    }

    public abstract void eventProperty (Phase stage, MobileEvent me);
}
