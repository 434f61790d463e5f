/*
 * Holds ten string properties describing an app and device, and maps each to a fixed JSON key.
 * Device and app keys are prefixed with "$"; "uid" and "vid" are plain. Reading and writing use
 * the same key set, so a round trip keeps every non-null field.
 */
package cn.m4399.analy;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventProperties implements JsonSerializable, JsonDeserializable {
    public String appVersion;
    public String brand;
    public String channel;
    public String distinctId;
    public String manufacturer;
    public String model;
    public String system;
    public String uid;
    public String versionCode;
    public String vid;

    @Override // cn.m4399.analy.JsonDeserializable
    public final void valueOfJsonObject(JSONObject jsonObject) throws JSONException {
        // Each missing key yields null rather than an exception. A partial object fills only the
        // fields it carries and leaves the rest null.
        this.appVersion = jsonObject.has("$app_version") ? jsonObject.getString("$app_version") : null;
        this.brand = jsonObject.has("$brand") ? jsonObject.getString("$brand") : null;
        this.channel = jsonObject.has("$channel") ? jsonObject.getString("$channel") : null;
        this.distinctId = jsonObject.has("$distinct_id") ? jsonObject.getString("$distinct_id") : null;
        this.manufacturer = jsonObject.has("$manufacturer") ? jsonObject.getString("$manufacturer") : null;
        this.model = jsonObject.has("$model") ? jsonObject.getString("$model") : null;
        this.system = jsonObject.has("$system") ? jsonObject.getString("$system") : null;
        this.versionCode = jsonObject.has("$version_code") ? jsonObject.getString("$version_code") : null;
        this.uid = jsonObject.has("uid") ? jsonObject.getString("uid") : null;
        this.vid = jsonObject.has("vid") ? jsonObject.getString("vid") : null;
    }

    @Override // cn.m4399.analy.JsonSerializable
    public final JSONObject toJsonObject() throws JSONException {
        // The ordered object emits keys in the order written below. putOpt skips null fields, so
        // unset properties never appear in the output.
        SafeJsonObject safeJsonObject = new SafeJsonObject();
        safeJsonObject.putOpt("$app_version", this.appVersion);
        safeJsonObject.putOpt("$brand", this.brand);
        safeJsonObject.putOpt("$channel", this.channel);
        safeJsonObject.putOpt("$distinct_id", this.distinctId);
        safeJsonObject.putOpt("$manufacturer", this.manufacturer);
        safeJsonObject.putOpt("$model", this.model);
        safeJsonObject.putOpt("$system", this.system);
        safeJsonObject.putOpt("$version_code", this.versionCode);
        safeJsonObject.putOpt("uid", this.uid);
        safeJsonObject.putOpt("vid", this.vid);
        return safeJsonObject;
    }
}
