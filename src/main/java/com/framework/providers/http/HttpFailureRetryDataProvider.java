/*
 * Replays a stored request. The setters hold the URL, query text, method and API type. loadData
 * passes the URL and method to the base class's loadData, which is expected to call
 * buildRequestParams to fill the parameter map. Caching is off, response parsing and clearing do
 * nothing, and isEmpty always reports data present.
 */
package com.framework.providers.http;

import android.net.Uri;
import android.text.TextUtils;

import com.framework.net.ILoadPageEventListener;
import com.framework.providers.NetworkDataProvider;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a stored failed request again. The stored URL already holds its host, so host type 4
 * (no host prefix) is used; the stored query string becomes the parameters.
 */
public class HttpFailureRetryDataProvider extends NetworkDataProvider {
    private String mUrl;
    private String mParams;
    private int mMethod;
    private int mApiType;

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setParams(String params) {
        mParams = params;
    }

    public void setMethod(int method) {
        mMethod = method;
    }

    public void setApiType(int apiType) {
        mApiType = apiType;
    }

    @Override
    protected int getHostType() {
        return 4;
    }

    @Override
    protected boolean enableCache() {
        return false;
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        loadData(mUrl, mMethod, listener);
    }

    @Override
    protected void buildRequestParams(String url, Map params) {
        // A null or empty stored query adds no parameters.
        if (TextUtils.isEmpty(mParams)) {
            return;
        }
        // The "?" prefix lets Uri read the bare text as a query. For example, "a=1&b=2" gives the
        // names a and b with the values "1" and "2". A repeated name keeps its first value,
        // because getQueryParameter returns the first one.
        Uri query = Uri.parse("?" + mParams);
        for (String name : query.getQueryParameterNames()) {
            params.put(name, query.getQueryParameter(name));
        }
    }

    @Override
    protected void parseResponseData(JSONObject response) {
    }

    @Override
    protected void clearAllData() {
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
