package com.framework.swapper.interfaces.impl;

import android.support.v4.util.ArrayMap;

import com.framework.swapper.interfaces.IHttpUserAgent;

/**
 * User-Agent in force until the app registers its own: the system's, and no extra headers.
 */
public class HttpUserAgentAdapter implements IHttpUserAgent {
    @Override
    public String getDownloadRequestAgent() {
        return getHttpRequestAgent();
    }

    @Override
    public String getHttpRequestAgent() {
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }

    @Override
    public ArrayMap<String, String> getHttpRequestHeader() {
        return new ArrayMap<>();
    }
}
