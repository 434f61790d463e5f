/*
 * Receives page starts and ends, activity pause and resume, and named events with an optional
 * value, label, key-value list or map. onEventValue also takes a number, and onEventLog takes a
 * real-time flag.
 */
package com.framework.swapper.interfaces;

import android.app.Activity;

import java.util.Map;

/**
 * The app's stat sink.
 */
public interface IStatEvent {
    void onPageStart(String pageName);

    void onPageEnd(String pageName);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onEvent(String eventId);

    void onEvent(String eventId, String value);

    void onEvent(String eventId, String... keysvalues);

    void onEvent(String eventId, Map<String, String> params);

    void onEventValue(String eventId, Map<String, String> params, int value);

    void onEvent(String eventId, String label, Map<String, String> params);

    void onEventLog(String eventId, Map<String, Object> params, boolean isRealTime);
}
