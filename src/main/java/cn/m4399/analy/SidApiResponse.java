/*
 * Parses a response envelope of code, message and a nested session object.
 */
package cn.m4399.analy;

import org.json.JSONException;
import org.json.JSONObject;

public final class SidApiResponse implements JsonDeserializable {
    public Integer code;
    public String message;
    public SessionData data;

    @Override
    public final void valueOfJsonObject(JSONObject object) throws JSONException {
        // Absent keys give a null code or message; getInt still throws JSONException if "code"
        // cannot be read as an int.
        code = object.has("code") ? Integer.valueOf(object.getInt("code")) : null;
        message = object.has("message") ? object.getString("message") : null;

        // optJSONObject returns null when "data" is missing or not an object, and data then keeps
        // its previous value.
        JSONObject dataObject = object.optJSONObject("data");
        if (dataObject != null) {
            data = new SessionData();
            data.valueOfJsonObject(dataObject);
        }
    }
}
