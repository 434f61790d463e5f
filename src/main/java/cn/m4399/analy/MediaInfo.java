/*
 * Converts the media configuration object to and from JSON using three fields. abtestVersion is
 * parsed into AbTestConfig, baseInfo into EventProperties, and mediaId is kept as a string. A
 * nested value that is missing or is not an object becomes a null field. toJsonObject writes a
 * nested key only when its field is set.
 */
package cn.m4399.analy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 服务器返回的媒体配置
 */
public final class MediaInfo implements JsonSerializable, JsonDeserializable {

    public EventProperties baseInfo;
    public AbTestConfig abtestVersion;
    public String mediaId;

    @Override
    public final void valueOfJsonObject(final JSONObject jsonObject) throws JSONException {
        {
            JSONObject value;
            JsonDeserializable json;
            value = jsonObject.optJSONObject("abtestVersion");
            // A value that is present but is not an object is treated the same as a missing one.
            if (null != value) {
                json = new AbTestConfig();
                json.valueOfJsonObject(value);
            } else {
                json = null;
            }
            this.abtestVersion = (AbTestConfig) json;
        }
        {
            JSONObject value;
            JsonDeserializable json;
            value = jsonObject.optJSONObject("baseInfo");
            if (null != value) {
                json = new EventProperties();
                json.valueOfJsonObject(value);
            } else {
                json = null;
            }
            this.baseInfo = (EventProperties) json;
        }

        // mediaId is read with a throwing getter, so a value it cannot convert fails the whole
        // parse instead of becoming null.
        if (jsonObject.has("mediaId")) {
            this.mediaId = jsonObject.getString("mediaId");
        } else {
            this.mediaId = null;
        }
    }

    @Override
    public final JSONObject toJsonObject() throws JSONException {
        JSONObject safeJsonObject;
        JsonSerializable value;
        JsonSerializable value1;

        value1 = this.abtestVersion;
        if (null != value1) {
            value = (JsonSerializable) value1;
        } else {
            value = null;
        }
        safeJsonObject = new SafeJsonObject();

        // instanceof is false for null, so an unset abtestVersion or baseInfo leaves its key out.
        if (value instanceof JsonSerializable) {
            safeJsonObject.putOpt("abtestVersion", value.toJsonObject());
        }
        value1 = this.baseInfo;
        if (null != value1) {
            value = (JsonSerializable) value1;
        } else {
            value = null;
        }

        if (value instanceof JsonSerializable) {
            safeJsonObject.putOpt("baseInfo", value.toJsonObject());
        }
        safeJsonObject.putOpt("mediaId", this.mediaId);
        return safeJsonObject;
    }
}
