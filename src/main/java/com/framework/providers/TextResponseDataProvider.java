/*
 * Wraps a plain-text response in a JSON envelope so the rest of the network code can treat it as
 * JSON. The dispatcher may first rewrite the text; a null result keeps the original. The output
 * has the form {"code":"100","result":{"data":text,"message":...}}. A JSONException is printed,
 * and whatever was built so far is returned.
 */
package com.framework.providers;

import com.framework.net.ILoadPageEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据文本构造Json
 */
public abstract class TextResponseDataProvider extends NetworkDataProvider {

    @Override
    protected JSONObject preProcessResponse(
            ILoadPageEventListener listener, String response,
            Map<String, String> headers,
            Map<String, String> params,
            HashMap<String, Object> extraFields) {
        if (null != DISPATCHER) {
            String processed = DISPATCHER.preProcessResponse(this, listener, response,
                    headers, params, extraFields);
            if (processed != null) {
                response = processed;
            }
        }
        JSONObject result = new JSONObject();
        try {
            result.put("code", "100");
            JSONObject datas = new JSONObject();
            datas.put("data", response);
            result.put("result", datas);
            // This works after datas is already placed in result, because JSONObject.put stores
            // the object itself, so the message still appears inside result.
            datas.put("message", "Client assembled json");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
