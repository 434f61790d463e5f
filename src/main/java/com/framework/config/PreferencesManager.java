/*
 * Caches SharedPreferences objects by name in a static concurrent map, so repeated lookups of the
 * same name return one shared instance. A null or empty name maps to the app's default
 * preferences, and any other name to a multi-process named file. A second map pairs each
 * preferences object with a MyEditor built on its first request.
 */
package com.framework.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class PreferencesManager {
    static ConcurrentHashMap<String, SharedPreferences> preferenceMaps = new ConcurrentHashMap<>();
    static ConcurrentHashMap<SharedPreferences, MyEditor> editorMaps = new ConcurrentHashMap<>();

    public static SharedPreferences getPreference(Context context) {
        return getPreference(context, null);
    }

    public static SharedPreferences getPreference(Context context, String name) {
        SharedPreferences preference;
        // Null is folded into the empty string so both share one cache key and resolve to the
        // default preferences.
        if (null == name) {
            name = "";
        }

        preference = preferenceMaps.get(name);
        if (preference == null) {
            if (TextUtils.isEmpty(name)) {
                preference = PreferenceManager.getDefaultSharedPreferences(context);
            } else {
                preference = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
            }
            // If another thread stored an instance first, putIfAbsent returns it and that one is
            // used, so every caller gets the same object.
            SharedPreferences existingPreference = preferenceMaps.putIfAbsent(name, preference);
            if (existingPreference != null) {
                preference = existingPreference;
            }
        }
        return preference;
    }

    /**
     * Returns null for null input; otherwise reuses or creates the MyEditor cached for this
     * preferences object.
     */
    static MyEditor getEditor(SharedPreferences preferences) {
        if (preferences == null) {
            return null;
        }

        MyEditor myEditor = editorMaps.get(preferences);
        if (myEditor == null) {
            myEditor = new MyEditor(preferences);
            editorMaps.put(preferences, myEditor);
        }

        return myEditor;
    }

}
