package com.framework.utils;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.List;

/**
 * The app last in the foreground, from usage stats (empty without the usage-access grant).
 */
public class UsageStatsUtils {

    public static String getRunningPackageName(Context context) {
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        List<UsageStats> stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 60000L, now);
        UsageStats last = null;
        if (stats != null) {
            for (UsageStats item : stats) {
                if (last == null || item.getLastTimeUsed() > last.getLastTimeUsed()) {
                    last = item;
                }
            }
        }
        return last == null ? "" : last.getPackageName();
    }
}
