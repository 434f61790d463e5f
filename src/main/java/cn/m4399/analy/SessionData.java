/*
 * JSON-readable session record: sid is taken from the "sid" key, or set to null when that key is
 * missing.
 */
package cn.m4399.analy;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionData implements JsonDeserializable {
    public String sid;

    @Override
    public final void valueOfJsonObject(JSONObject object) throws JSONException {
        sid = object.has("sid") ? object.getString("sid") : null;
    }
}
