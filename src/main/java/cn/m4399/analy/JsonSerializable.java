/*
 * Contract for turning an object into an org.json JSONObject.
 */
package cn.m4399.analy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对象序列化为Json
 */
public interface JsonSerializable {
    JSONObject toJsonObject() throws JSONException;
}
