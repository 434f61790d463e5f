/*
 * Holds counters and a message about sid retrieval, and reports them as one "$GetSidDebug" event
 * with its elapsed time.
 */
package cn.m4399.analy;

import android.os.SystemClock;

import cn.m4399.analy.api.MobileEvent;

import org.json.JSONException;
import org.json.JSONObject;

public final class SidDebugStats {
    public long startTime;
    public int failureCountRestrict;
    public int failureCount;
    public String message;

    public final void reportDebug () {
        // startTime must come from SystemClock.elapsedRealtime for this to be milliseconds; 5000
        // then 7200 gives 2200.
        long eventDuration = SystemClock.elapsedRealtime() - startTime;
        JSONObject ext = new JSONObject();
        try {
            ext.put("failure_count_restrict", failureCountRestrict)
                    .put("failure_count", failureCount)
                    .put("message", message);
        } catch (JSONException ex) {
            // A JSON error is only logged, and the event is still sent with the keys added so far.
            Logger.logThrowable(ex);
        }

        MobileEvent.maker("$GetSidDebug")
                .property("ext", ext)
                .property("$event_duration", eventDuration)
                .commit();
    }
}
