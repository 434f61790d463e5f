/*
 * Caches string values per key for a limited time, calling the supplied IGetValue only when a key
 * is missing or its entry has expired. All access goes through synchronized static methods, so the
 * supplier runs under the class lock and concurrent callers wait for it.
 */
package com.m4399.stat.helpers;

import android.text.TextUtils;

import java.util.HashMap;

public class SafeGetValue {

    /**
     * Default lifetime in milliseconds, which is two minutes.
     */
    private static final int THRESHOLD = 120000;
    private static HashMap<String, Item> cache = new HashMap<String, Item>();

    private static class Item {
        private String value;
        private long obtainDate;
        private long threshold;

        public Item(String value, long obtainDate, long threshold) {
            this.value = value;
            this.obtainDate = obtainDate;
            this.threshold = threshold;
        }
    }

    public interface IGetValue {
        String getValue();
    }

    public synchronized static String getValue(String key, IGetValue getValue) {
        return getValue(key, getValue, THRESHOLD);
    }

    /**
     * An empty key or a null supplier returns "" and caches nothing. A null value from the
     * supplier is stored and returned as "".
     */
    public synchronized static String getValue(String key, IGetValue getValue, long threshold) {
        if (TextUtils.isEmpty(key) || null == getValue) {
            return "";
        }
        long now = System.currentTimeMillis();
        Item item = cache.get(key);
        // Expiry uses the threshold saved with the entry, not the one passed in now. Math.abs also
        // forces a refresh when the clock has moved backwards by the threshold or more.
        if (item == null || (Math.abs(now - item.obtainDate) >= item.threshold)) {
            String value = getValue.getValue();
            if (value == null) {
                value = "";
            }
            // The existing Item is updated in place, and its threshold is replaced by this call's
            // value.
            if (item != null) {
                item.value = value;
                item.obtainDate = now;
                item.threshold = threshold;
            } else {
                cache.put(key, new Item(value, now, threshold));
            }
            return value;
        }
        return item.value;
    }
}
