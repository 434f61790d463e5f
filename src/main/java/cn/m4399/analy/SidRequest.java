/*
 * Request body for a sid call, carrying identity, device, app, screen, network and
 * environment-check fields. toJsonObject flattens these into one JSON object. Entries pass through
 * a TreeMap, so they are added in key order, and null values are dropped.
 */
package cn.m4399.analy;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class SidRequest implements JsonSerializable {
    /// Base info
    public String uid;
    public String vid;
    public String channel;

    public String userAgent;
    public String environment;

    /// Device part
    public String oaid;
    public String vaid;
    public String aaid;
    public String imei;
    public String imsi;
    public String mac;
    public String androidId;

    /// App part
    public String appVersion;
    public String versionCode;
    public String packageName;
    public String signCertSha256;

    /// Device part
    public String model;
    public String brand;
    public String manufacturer;
    public String system;
    public String sdk;

    public int screenWidth;
    public int screenHeight;

    public int realScreenWidth;
    public int realScreenHeight;

    public String cpu;
    public String ram;
    public String rom;
    public String appLabel;

    /// Network part
    public String networkType;

    /// Security part
    public boolean root;
    public boolean emulator;
    public boolean xposed;

    public String sid;
    public String mediaId;
    public String distinctId;

    @Override
    public final JSONObject toJsonObject() throws JSONException  {
        // String::compareTo orders keys character by character, so "aaid" < "androidId" <
        // "appLabel" < "appVersion", and "realScreenHeight" comes before "realScreenWidth".
        Map<String, Object> args = new TreeMap<>(String::compareTo);
        args.put("sid", sid);
        args.put("mediaId", mediaId);
        args.put("uid", uid);
        args.put("vid", vid);
        args.put("channel", channel);
        args.put("userAgent", userAgent);
        args.put("environment", environment);
        args.put("oaid", oaid);
        args.put("vaid", vaid);
        args.put("aaid", aaid);
        args.put("imei", imei);
        args.put("imsi", imsi);
        args.put("mac", mac);
        args.put("androidId", androidId);
        args.put("appVersion", appVersion);
        args.put("versionCode", versionCode);
        args.put("packageName", packageName);
        args.put("signCertSha256", signCertSha256);
        args.put("model", model);
        args.put("brand", brand);
        args.put("manufacturer", manufacturer);
        args.put("system", system);
        args.put("sdk", sdk);
        // Int and boolean fields autobox to non-null values, so unlike unset strings they never
        // reach putOpt as null; 0 and false are sent as is.
        args.put("screenWidth", screenWidth);
        args.put("screenHeight", screenHeight);
        args.put("realScreenWidth", realScreenWidth);
        args.put("realScreenHeight", realScreenHeight);
        args.put("cpu", cpu);
        args.put("ram", ram);
        args.put("rom", rom);
        args.put("appLabel", appLabel);
        args.put("networkType", networkType);
        args.put("root", root);
        args.put("emulator", emulator);
        args.put("xposed", xposed);
        args.put("distinctId", distinctId);

        // Exclude null values if exist.
        JSONObject object = new SafeJsonObject();
        for (Map.Entry<String, Object> entry : args.entrySet()) {
            object.putOpt(entry.getKey(), entry.getValue());
        }
        return object;
    }
}
