/*
 * Holds one cached HTTP exchange as request headers, response headers and a response body, and
 * parses the stored string form written by HttpCacheManager. That form is the five-character
 * MAGICKEY, one version character, a six-character base62 header length, a JSON object holding
 * both header maps, and then the body. Content without the magic prefix is kept whole as the body.
 */
package com.framework.manager.cache;

import android.text.TextUtils;

import com.framework.net.Base62;
import com.framework.utils.JSONUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 缓存的请求信息和后端返回信息
 */
public class CacheModel {

    /* 缓存中request和response header的键 */
    public static final String REQUEST_HEADER = "request_header";
    public static final String RESPONSE_HEADER = "response_header";

    /* 标识缓存使用的头部 */
    public static final String MAGICKEY = "APICE";
    /**
     * Width of the fixed-size header length field that follows the version character.
     */
    public static final int HEADER_LEN = 6;
    public static final int VERSION_LEN = 1;

    private HashMap<String, String> requestHeader = new HashMap<>();
    private HashMap<String, String> responseHeader = new HashMap<>();

    private String mResponseStr = "";

    /**
     * Returns the live map, so changes made by callers alter this model.
     */
    public HashMap<String, String> getRequestHeader() {
        return requestHeader;
    }

    public HashMap<String, String> getResponseHeader() {
        return responseHeader;
    }

    public String getResponseBody() {
        return mResponseStr;
    }

    public void setResponseBody(String mResponseStr) {
        this.mResponseStr = mResponseStr;
    }

    /**
     * True only when both maps and the body are empty; HttpCacheManager skips saving such a model.
     */
    public boolean isEmpty() {
        return requestHeader.isEmpty() && responseHeader.isEmpty() &&
                TextUtils.isEmpty(mResponseStr);
    }

    /**
     * Adds to the existing maps rather than clearing them; null content leaves the model
     * unchanged.
     */
    public void parse(String content) {
        if (content == null) return;

        if (content.startsWith(MAGICKEY)) {
            // 魔数和版本号之后的六个字符表示头部长度
            int headerLenStart = MAGICKEY.length() + VERSION_LEN;
            String headerLenStr = content.substring(headerLenStart, headerLenStart + HEADER_LEN);
            // Example: a decoded length of 100 gives offset 100 + 6 + 6 = 112, so the JSON spans
            // characters 12 to 111 and the body starts at 112; the version character at index 5 is
            // skipped and not checked.
            int offset = Base62.toBase10(headerLenStr) + headerLenStart + HEADER_LEN;
            String headerStr = content.substring(headerLenStart + HEADER_LEN, offset);

            JSONObject headers = JSONUtils.parseJSONObjectFromString(headerStr);

            // 提取头部信息
            JSONObject req = JSONUtils.getJSONObject(REQUEST_HEADER, headers);
            for (Iterator<String> keyIter = req.keys(); keyIter.hasNext(); ) {
                String key = keyIter.next();
                requestHeader.put(key, JSONUtils.getString(key, req));
            }

            JSONObject res = JSONUtils.getJSONObject(RESPONSE_HEADER, headers);
            for (Iterator<String> keyIter = res.keys(); keyIter.hasNext(); ) {
                String key = keyIter.next();
                responseHeader.put(key, JSONUtils.getString(key, res));
            }

            // 提取响应体缓存
            mResponseStr = content.substring(offset, content.length());
        } else {
            // Plain content without the magic prefix leaves both header maps untouched.
            mResponseStr = content;
        }
    }

}
