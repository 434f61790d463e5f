package com.m4399.stat;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the stat SDK. All calls go to one StatisticsHandler.
 */
public class StatisticsAgent {

    /** Told the id of each error that is not a custom one. */
    public interface OnGenerateErrorIdListener {
        void onGenerateErrorId(String errId);
    }

    private static final StatisticsHandler sHandler = new StatisticsHandler();

    /**
     * Records a key-value event; with quick it is sent at once, else it waits in the cache for
     * the next upload. A null map records the event without properties.
     */
    public static void onEvent(Context context, String eventId, Map<String, Object> map, boolean quick) {
        sHandler.onEventKV(context, eventId, map == null ? new HashMap<String, Object>() : map, -1, quick);
    }
}
