/*
 * Each getter first checks the container for null, then uses the opt lookup with a fallback. The
 * object and array getters return a fresh empty value in place of null, and that value is not
 * attached to the parent, so writes to it are lost.
 */
package com.framework.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe reads and writes over org.json: a missing or wrong value gives the type's empty value.
 */
public class JSONUtils {

    /**
     * An empty object for null or bad text, never null.
     */
    public static JSONObject parseJSONObjectFromString(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }

    public static String getString(String key, JSONObject json) {
        // optString turns non-string values into text; for example, the number 5 gives "5".
        return json == null ? "" : json.optString(key, "");
    }

    public static String getString(int index, JSONArray array) {
        return array == null ? "" : array.optString(index, "");
    }

    public static int getInt(String key, JSONObject json) {
        // optInt also converts numeric strings and truncates doubles; for example, "7" and 7.9
        // both give 7.
        return json == null ? 0 : json.optInt(key, 0);
    }

    public static boolean getBoolean(String key, JSONObject json) {
        // optBoolean also accepts the strings "true" and "false" in any letter case.
        return json != null && json.optBoolean(key, false);
    }

    public static JSONObject getJSONObject(String key, JSONObject json) {
        JSONObject value = json == null ? null : json.optJSONObject(key);
        // The fallback object is new on each call and is not put into json.
        return value == null ? new JSONObject() : value;
    }

    public static JSONObject getJSONObject(int index, JSONArray array) {
        JSONObject value = array == null ? null : array.optJSONObject(index);
        return value == null ? new JSONObject() : value;
    }

    public static JSONArray getJSONArray(String key, JSONObject json) {
        JSONArray value = json == null ? null : json.optJSONArray(key);
        return value == null ? new JSONArray() : value;
    }

    public static void putObject(String key, Object value, JSONObject json) {
        // A null key is skipped early. A null value makes put remove the key. A NaN or infinite
        // number makes put throw, and that exception is ignored.
        if (json == null || key == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
