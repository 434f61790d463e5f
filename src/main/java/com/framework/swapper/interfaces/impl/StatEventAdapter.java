/*
 * Implements every IStatEvent method with an empty body, so page, lifecycle and event calls have
 * no effect and never read their arguments. Null names, activities and maps are therefore
 * accepted.
 */
package com.framework.swapper.interfaces.impl;

import android.app.Activity;

import com.framework.swapper.interfaces.IStatEvent;

import java.util.Map;

/**
 * Stat sink in force until the app registers its own: it drops every event.
 */
public class StatEventAdapter implements IStatEvent {
    @Override
    public void onPageStart(String pageName) {
    }

    @Override
    public void onPageEnd(String pageName) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onEvent(String eventId) {
    }

    @Override
    public void onEvent(String eventId, String value) {
    }

    /**
     * The varargs array is ignored, so an odd count of keys and values, or a null array, causes no
     * error.
     */
    @Override
    public void onEvent(String eventId, String... keysvalues) {
    }

    @Override
    public void onEvent(String eventId, Map<String, String> params) {
    }

    @Override
    public void onEventValue(String eventId, Map<String, String> params, int value) {
    }

    @Override
    public void onEvent(String eventId, String label, Map<String, String> params) {
    }

    @Override
    public void onEventLog(String eventId, Map<String, Object> params, boolean isRealTime) {
    }
}
