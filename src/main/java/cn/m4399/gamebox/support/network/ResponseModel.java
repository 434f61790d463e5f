package cn.m4399.gamebox.support.network;

import org.json.JSONObject;

/**
 * Model for parsing the request's result.
 */
public interface ResponseModel {

    /**
     * Receives the "result" object when present, otherwise the whole response json.
     */
    void parse(JSONObject data);

    /**
     * statusCode is the HTTP status; the return value picks between parsing and the error branch.
     */
    boolean isSuccess(final int statusCode, final JSONObject data);
}
