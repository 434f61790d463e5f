/*
 * Builds request URLs and headers. getUrlWithQueryString UTF-8-encodes each name and value and
 * appends them as a query. buildRequestHeader fills the common headers from Config values, adds a
 * language header for a Thai default locale, then merges custom headers parsed from a JSON string
 * in the config, all through put so empty values are skipped.
 */
package com.framework.helpers;

import android.text.TextUtils;

import com.framework.config.Config;
import com.framework.config.SysConfigKey;
import com.framework.net.HttpHeaderKey;
import com.framework.utils.JSONUtils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Query strings and the common request headers.
 */
public class HttpHelper {

    /**
     * The url with the parameters appended as an encoded query; sorted by name when sorted is
     * true, so that equal parameters give one cache key.
     */
    public static String getUrlWithQueryString(boolean sorted, String url, Map<String, ?> params) {
        // A null or empty map returns the url unchanged, without a '?' added.
        if (params == null || params.isEmpty()) {
            return url;
        }
        // The TreeMap copy orders names by natural String order; unsorted keeps the map's own
        // iteration order.
        Map<String, ?> ordered = sorted ? new TreeMap<>(params) : params;
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, ?> entry : ordered.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // A null value is sent as empty, e.g. {a=null} gives "a=".
            query.append(encode(entry.getKey())).append('=')
                    .append(encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue())));
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * Entries come out as "k=v, k2=v2" in the map's order and unencoded; a null map throws.
     */
    public static String paramsToLog(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * The common headers from the config; a non-empty token, auth code or pauth given here is
     * sent in place of the stored one. Empty values are left out.
     */
    public static Map<String, String> buildRequestHeader(String token, String authCode, String pauth) {
        Map<String, String> headers = new HashMap<>();
        put(headers, HttpHeaderKey.TOKEN, TextUtils.isEmpty(token) ? (String) Config.getValue(SysConfigKey.AUTH_LOGIN_TOKEN) : token);
        put(headers, HttpHeaderKey.MAUTH_CODE, TextUtils.isEmpty(authCode) ? (String) Config.getValue(SysConfigKey.AUTH_LOGIN_CODE) : authCode);
        put(headers, HttpHeaderKey.PAUTH, TextUtils.isEmpty(pauth) ? (String) Config.getValue(SysConfigKey.AUTH_PAUTH) : pauth);
        put(headers, HttpHeaderKey.MUDID, (String) Config.getValue(SysConfigKey.APP_UDID));
        put(headers, HttpHeaderKey.DEVICEID, (String) Config.getValue(SysConfigKey.UNIQUEID));
        put(headers, HttpHeaderKey.SM_DEVICEID, (String) Config.getValue(SysConfigKey.SM_DEVICE_ID));
        put(headers, HttpHeaderKey.HTTPS_ENV, (String) Config.getValue(SysConfigKey.HTTP_ENVIRONMENT));
        put(headers, HttpHeaderKey.AREA, (String) Config.getValue(SysConfigKey.USER_LAUNCHER_AREA));
        if (MultiLanguageHelper.isThai()) {
            put(headers, HttpHeaderKey.LANGUAGE, "th");
        }
        // Custom headers are put last, so a non-empty one with the same name as a common header
        // replaces it.
        JSONObject custom = JSONUtils.parseJSONObjectFromString((String) Config.getValue(SysConfigKey.CUSTOM_HEADER_DATA));
        for (Iterator<String> keys = custom.keys(); keys.hasNext(); ) {
            String key = keys.next();
            put(headers, key, JSONUtils.getString(key, custom));
        }
        return headers;
    }

    private static void put(Map<String, String> headers, String key, String value) {
        // Null or empty values add nothing, so an unset config value sends no header at all.
        if (!TextUtils.isEmpty(value)) {
            headers.put(key, value);
        }
    }

    /**
     * URLEncoder turns spaces into '+' and other reserved characters into %XX of their UTF-8
     * bytes.
     */
    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset on every Java platform, so this branch is not expected
            // to run; it would return the text unencoded.
            return text;
        }
    }
}
