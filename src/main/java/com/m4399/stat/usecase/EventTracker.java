package com.m4399.stat.usecase;

import android.content.Context;

import com.m4399.stat.QueuedWork;
import com.m4399.stat.SafeRunnable;
import com.m4399.stat.helpers.MLog;
import com.m4399.stat.model.UEKV;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a call into an event: events the online policy does not allow are dropped, quick ones are
 * sent at once on the SDK's thread, the rest wait in the cache.
 */
public class EventTracker {
    private final Context mContext;

    public EventTracker(Context context) {
        mContext = context;
    }

    /** An event with a label (kept under "label"), a duration and a count. */
    public void onEvent(String id, String label, long du, int ct, boolean quick) {
        Map<String, Object> kv = new HashMap<>();
        if (label != null) {
            kv.put("label", label);
        }
        track(new UEKV(id, kv, du, ct), quick);
    }

    /** A key-value event counted ct times (at least once). */
    public void onEventKV(String id, Map<String, Object> kv, long ct, boolean quick, int daily) {
        track(new UEKV(id, kv, 0, (int) ct), quick);
    }

    private void track(final UEKV event, boolean quick) {
        if (!PolicyHandler.getPolicyHandler(mContext).getEventPolicy().isEventLegit(event)) {
            MLog.c("event not in the online policy: " + event.getName());
            return;
        }
        final CacheService cache = CacheService.getCacheService(mContext);
        if (quick) {
            QueuedWork.post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    cache.cacheHandler(event, true, 0);
                }
            });
        } else {
            cache.cacheDataInMemo(event);
        }
    }
}
