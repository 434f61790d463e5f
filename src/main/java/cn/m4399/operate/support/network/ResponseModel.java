package cn.m4399.operate.support.network;

import org.json.JSONObject;

/**
 * Implementations judge success from the numeric code and JSON, then parse the JSON into
 * themselves.
 */
public interface ResponseModel {
    boolean isSuccess(int code, JSONObject json);

    void parse(JSONObject json);
}
