package com.framework.exception;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.framework.utils.AH;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the times of crashes during start-up of a page, across restarts, and rates repeated
 * start-up crashes: two give CRASH_LEVEL_ONE, three or more CRASH_LEVEL_TWO.
 */
public class CrashTimeRecorder {
    /**
     * A crash this soon after start-up counts as a start-up crash.
     */
    static final long STARTUP_WINDOW_MS = 10000L;
    private static final String KEY_TIMES = "crash_times";
    private static final String KEY_START = "start_time";

    private final SharedPreferences prefs;
    private final List<Long> crashTimes = new ArrayList<>();
    private CrashHandler.OnClearCacheListener onClearCacheListener;
    private CrashHandler.OnStartUpCrashListener onStartUpCrashListener;

    public CrashTimeRecorder(String page) {
        prefs = AH.getApplication().getSharedPreferences("crash_time_" + page, Context.MODE_PRIVATE);
        getNewestCrashTimes();
    }

    public List<Long> getNewestCrashTimes() {
        crashTimes.clear();
        for (String time : TextUtils.split(prefs.getString(KEY_TIMES, ""), ",")) {
            crashTimes.add(Long.parseLong(time));
        }
        return crashTimes;
    }

    public void setOnClearCacheListener(CrashHandler.OnClearCacheListener listener) {
        onClearCacheListener = listener;
    }

    public void setOnStartUpCrashListener(CrashHandler.OnStartUpCrashListener listener) {
        onStartUpCrashListener = listener;
    }

    /**
     * Records the crash when it falls within start-up. Written at once: the process is ending.
     */
    public void checkIsCrashOnStartUp(long startupTime, String stack) {
        long now = System.currentTimeMillis();
        if (now - startupTime <= STARTUP_WINDOW_MS) {
            crashTimes.add(now);
            prefs.edit().putString(KEY_TIMES, TextUtils.join(",", crashTimes)).commit();
        }
    }

    public void storeStartUpTimeIfExistCrash(long startTime) {
        if (!crashTimes.isEmpty()) {
            prefs.edit().putLong(KEY_START, startTime).apply();
        }
    }

    /**
     * Rates the recorded start-up crashes; above CRASH_LEVEL_NORMAL it tells the listeners,
     * repairs and returns true.
     */
    public boolean checkAndClearData() {
        int count = crashTimes.size();
        int level = count >= 3 ? CrashHandler.CRASH_LEVEL_TWO
                : count == 2 ? CrashHandler.CRASH_LEVEL_ONE : CrashHandler.CRASH_LEVEL_NORMAL;
        if (level == CrashHandler.CRASH_LEVEL_NORMAL) {
            return false;
        }
        if (onStartUpCrashListener != null) {
            onStartUpCrashListener.onCrash(AH.getApplication().getPackageName(), level, prefs.getLong(KEY_START, 0L));
        }
        repairCrash(level);
        return true;
    }

    /**
     * Forgets the record once the app has started completely.
     */
    public void clearCrashTimeRecord() {
        crashTimes.clear();
        prefs.edit().clear().apply();
    }

    /**
     * The repair of a level is the clear-cache listener's.
     */
    public void repairCrash(int level) {
        if (onClearCacheListener != null) {
            onClearCacheListener.onClear(level);
        }
    }
}
