package com.framework.utils;

import com.framework.swapper.ApplicationSwapper;

import java.util.Map;

/**
 * Developer events, handed to the app's stat sink.
 */
public class UMengEventUtils {

    public static void onEvent(String eventId, Map<String, String> params) {
        ApplicationSwapper.getInstance().getStatEvent().onEvent(eventId, params);
    }

    public static void onEvent(String eventId, String... keysvalues) {
        ApplicationSwapper.getInstance().getStatEvent().onEvent(eventId, keysvalues);
    }
}
