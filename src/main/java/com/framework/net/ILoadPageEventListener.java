/*
 * Its methods cover a load's start, its success, and a failure with details.
 */
package com.framework.net;

import org.json.JSONObject;

/**
 * Listener of a provider's load.
 */
public interface ILoadPageEventListener {
    void onBefore();

    void onSuccess();

    void onFailure(Throwable error, int code, String content, int failureType, JSONObject result);
}
