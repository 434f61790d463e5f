/*
 * Holds a support flag and three optional id strings, and converts them to and from JSON objects
 * under the keys support, oaid, vaid and aaid.
 */
package cn.m4399.analy;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdInfo implements JsonSerializable, JsonDeserializable {
    private boolean support;
    private String oaid;
    private String vaid;
    private String aaid;

    public DeviceIdInfo(boolean support, String oaid, String vaid, String aaid) {
        this.support = support;
        this.oaid = oaid;
        this.vaid = vaid;
        this.aaid = aaid;
    }

    /**
     * Leaves support false and all ids null until the setters or valueOfJsonObject fill them.
     */
    public DeviceIdInfo() {
    }

    public String getAaid() {
        return aaid;
    }

    public String getOaid() {
        return oaid;
    }

    public String getVaid() {
        return vaid;
    }

    public boolean isSupport() {
        return support;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setSupport(boolean support) {
        this.support = support;
    }

    public void setVaid(String vaid) {
        this.vaid = vaid;
    }

    /**
     * An absent support key reads as false, and each absent id key leaves that id null, so a
     * partial object still loads.
     */
    @Override
    public void valueOfJsonObject(JSONObject obj) throws JSONException {
        setSupport(obj.optBoolean("support", false));
        int schemaVersion = SafeJsonObject.SCHEMA_VERSION;
        setOaid(obj.has("oaid") ? obj.getString("oaid") : null);
        setVaid(obj.has("vaid") ? obj.getString("vaid") : null);
        setAaid(obj.has("aaid") ? obj.getString("aaid") : null);
    }

    /**
     * putOpt drops null values, so unset ids are left out and read back as null; support is boxed
     * and always written.
     */
    @Override
    public JSONObject toJsonObject() throws JSONException {
        final JSONObject root = new JSONObject();
        return root.putOpt("support", support).putOpt("oaid", oaid).putOpt("vaid", vaid)
            .putOpt("aaid", aaid);
    }
}
