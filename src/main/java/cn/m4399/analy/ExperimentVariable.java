/*
 * Holds a named, typed variable value as strings and converts it to and from a JSON object with
 * keys name, type and value.
 */
package cn.m4399.analy;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExperimentVariable implements JsonSerializable, JsonDeserializable {
    public String name;
    public String value;
    public String type;

    @Override
    public final void valueOfJsonObject(JSONObject obj) throws JSONException {
        int schemaVersion = SafeJsonObject.SCHEMA_VERSION;
        // Each absent key leaves its field null instead of failing, so partial objects load.
        name = obj.has("name") ? obj.getString("name") : null;
        type = obj.has("type") ? obj.getString("type") : null;
        value = obj.has("value") ? obj.getString("value") : null;
    }

    @Override
    public final JSONObject toJsonObject() throws JSONException {
        JSONObject database = new SafeJsonObject();
        return database.putOpt("name", name).putOpt("type", type).putOpt("value", value);
    }
}
