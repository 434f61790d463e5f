/*
 * Converts between string maps and URL-encoded query strings of the form key=value&key=value, and
 * reads typed values out of loosely typed maps. Each key and value is encoded and decoded as
 * UTF-8, so values containing '=' or '&' survive a round trip. The typed getters all go through
 * getObject, which returns the supplied default when the map is null or the stored value is not an
 * instance of the wanted class. buildMap turns alternating key/value arguments or a JSON object
 * into a mutable HashMap.
 */
package com.m4399.gamecenter.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapUtils {
    private static String CHAR_EQUAL = "=";
    private static String CHAR_SPLIT = "&";

    /**
     * Pairs come out in the map's iteration order; a null or empty map gives "".
     */
    public static String mapToString(Map<String, String> map) {
        if (map == null || map.isEmpty())
            return "";

        StringBuilder result = new StringBuilder();
        int i = 0;
        for (String key : map.keySet()) {
            i++;
            String encodeKey, encodeVal;
            try {
                encodeKey = URLEncoder.encode(key, "UTF-8");
                // Values must be non-null, because URLEncoder.encode fails on null.
                encodeVal = URLEncoder.encode(map.get(key), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                continue;
            }

            // The separator follows every pair except the last counted one, e.g. {a=1, b=2} gives
            // "a=1&b=2".
            if (i == map.keySet().size())
                result.append(encodeKey + CHAR_EQUAL + encodeVal);
            else
                result.append(encodeKey + CHAR_EQUAL + encodeVal + CHAR_SPLIT);

        }
        return result.toString();
    }

    public static HashMap<String, String> stringToMap(String str) {
        // Returns null rather than an empty map when the input is empty or has no '=' at all, so
        // callers must check for null.
        if (TextUtils.isEmpty(str) || !str.contains(CHAR_EQUAL))
            return null;

        String[] strArray = str.split(CHAR_SPLIT);

        HashMap<String, String> map = new HashMap<>();
        for (String s : strArray) {
            // Encoded pairs split into exactly two parts; "a=" splits into one part and "a=b=c"
            // into three, and both are skipped.
            String[] keyVal = s.split(CHAR_EQUAL);

            if (keyVal.length != 2)
                continue;

            String key, value;
            try {
                key = URLDecoder.decode(keyVal[0], "UTF-8");
                // URLDecoder also turns '+' back into a space, matching how URLEncoder encodes
                // spaces.
                value = URLDecoder.decode(keyVal[1], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                continue;
            }
            // A repeated key keeps its last value.
            map.put(key, value);
        }

        return map;
    }

    /**
     * 获取string类型的map对象.
     *
     * @param key key
     * @param map data
     * @return 若为null，则返回""
     */
    public static String getString(String key, Map<String, Object> map) {
        return getObject(key, map, String.class, "");
    }

    /**
     * 获取float类型的map对象.
     *
     * @param key key
     * @param map data
     * @return 若为null，则返回0
     */
    public static Float getFloat(String key, Map<String, Object> map) {
        return getObject(key, map, Float.class, 0.0f);
    }

    /**
     * 获取 Boolean类型的
     *
     * @param key key
     * @param map data
     * @return 若为null，则返回false
     */
    public static Boolean getBoolean(String key, Map<String, Object> map) {
        return getObject(key, map, Boolean.class, false);
    }

    /**
     * Only a stored Integer is returned; a Long or a numeric String under the key yields 0.
     */
    public static int getInt(String key, Map<String, Object> map) {
        return getObject(key, map, Integer.class, 0);
    }

    public static <T> T getObject(String key, Map<String, Object> map, Class<T> klass, T defaultValue) {
        if (map == null) {
            return defaultValue;
        }

        Object obj = map.get(key);
        // isInstance is false for null, so a missing key and a null value both give defaultValue;
        // the cast is checked before it runs.
        return klass.isInstance(obj) ? (T) obj : defaultValue;
    }

    public static Map<String, Object> buildMap(Object... arg) {
        Map<String, Object> map = new HashMap<>();
        // An odd argument count throws away every pair, not just the unpaired key, and returns an
        // empty map.
        if (arg == null || arg.length == 0 || arg.length % 2 != 0) {
            return map;
        }
        for (int i = 0; i < arg.length / 2; ++i) {
            Object key = arg[i * 2];
            // Pairs whose key is not a String are skipped; e.g. buildMap("a", 1, 2, "b") yields
            // {a=1}.
            if (key instanceof String) {
                Object value = arg[i * 2 + 1];
                map.put((String) key, value);
            }
        }
        return map;
    }

    public static Map<String, Object> buildMap(JSONObject object) {
        if (object == null) {
            // Unlike the varargs overload, a null JSON object yields null, not an empty map.
            return null;
        }
        Map<String, Object> extraInfo = new HashMap<>();
        Iterator<String> iterator = object.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                // object.get returns the raw JSON value, so nested data stays as JSONObject or
                // JSONArray and JSON null stays JSONObject.NULL.
                extraInfo.put(key, object.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return extraInfo;
    }
}
