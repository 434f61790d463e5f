/*
 * Persists a JSONObject as its text written through write(String), and restores it by parsing that
 * string with JSONUtils.
 */
package com.framework.storage;

import com.framework.utils.JSONUtils;

import org.json.JSONObject;

public class JSONObjectStorage implements IStorage {

    private JSONObject mJson;

    public void setJson(JSONObject json) {
        mJson = json;
    }

    public JSONObject getJson() {
        return mJson;
    }

    @Override
    public void save(ByteWriter writer) {

        // A null object writes nothing.
        if(mJson == null)
            return;

        writer.write(mJson.toString());
    }

    @Override
    public void load(ByteReader reader) {
        mJson = JSONUtils.parseJSONObjectFromString(reader.readString());
    }
}
