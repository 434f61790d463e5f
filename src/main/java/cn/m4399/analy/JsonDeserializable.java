/*
 * Contract for filling an object's fields from an org.json JSONObject.
 */
package cn.m4399.analy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从Json读取对象的值
 */
public interface JsonDeserializable {
    void valueOfJsonObject(JSONObject paramJSONObject) throws JSONException;
}
