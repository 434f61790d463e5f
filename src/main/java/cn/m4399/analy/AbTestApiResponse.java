/*
 * Converts a response envelope of code, message and an A/B test payload to and from org.json
 * objects. valueOfJsonObject replaces all three fields from a parsed object, and toJsonObject
 * writes them into a new SafeJsonObject, with AbTestResponse handling the payload in both
 * directions.
 */
package cn.m4399.analy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 封装共通数据格式
 */
public final class AbTestApiResponse implements JsonSerializable, JsonDeserializable {
    public Integer code;
    public String message;
    public AbTestResponse data;

    @Override
    public final void valueOfJsonObject(final JSONObject jsonObject) throws JSONException {
        // An absent code becomes null, not 0, and a present value that cannot be read as an int
        // makes getInt throw JSONException.
        if (jsonObject.has("code")) {
            this.code = jsonObject.getInt("code");
        } else {
            this.code = null;
        }

        {
            JSONObject optJSONObject;
            JsonDeserializable json;

            // A missing data key and a data value that is not an object both give null here, so
            // either case leaves data null.
            optJSONObject = jsonObject.optJSONObject("data");
            if (null != optJSONObject) {
                json = new AbTestResponse();
                json.valueOfJsonObject(optJSONObject);
            } else {
                json = null;
            }
            this.data = (AbTestResponse) json;
        }
        if (jsonObject.has("message")) {
            this.message = jsonObject.getString("message");
        } else {
            this.message = null;
        }
    }

    @Override
    public final JSONObject toJsonObject() throws JSONException {
        JSONObject safeJsonObject;
        {
            JSONObject jsonObject;
            jsonObject = new SafeJsonObject();
            {
                jsonObject.putOpt("code", this.code);

                Object obj;
                if (null != this.data) {
                    JsonSerializable dataValue = (JsonSerializable) this.data;
                    obj = dataValue.toJsonObject();
                } else {
                    // A null payload is written as JSONObject.NULL rather than passed on as null.
                    obj = JSONObject.NULL;
                }
                jsonObject.putOpt("data", obj);
                jsonObject.putOpt("message", this.message);
            }
            safeJsonObject = jsonObject;
        }
        return safeJsonObject;
    }
}
