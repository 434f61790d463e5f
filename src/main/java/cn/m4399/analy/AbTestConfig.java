/*
 * Converts A/B test configuration between JSON and fields. Reading turns each object in the
 * "abtestInfo" array into an ExperimentConfig and reads an optional "timeStamp". Writing rebuilds
 * the same two keys in an order-preserving SafeJsonObject.
 */
package cn.m4399.analy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AbTestConfig implements JsonSerializable, JsonDeserializable {
    public List abTestItems;
    public Long timestamp;

    @Override // cn.m4399.analy.JsonDeserializable
    public final void valueOfJsonObject(JSONObject jsonObject) throws JSONException {
        // A fresh list is assigned on every parse, so abTestItems is empty rather than null when
        // the array is missing. Entries that are not objects are skipped: an array of one object
        // and the number 5 yields one item.
        ArrayList arrayList = new ArrayList();
        JSONArray optJSONArray = jsonObject.optJSONArray("abtestInfo");
        if (optJSONArray != null) {
            int length = optJSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                if (optJSONObject != null) {
                    ExperimentConfig experimentConfig = new ExperimentConfig();
                    experimentConfig.valueOfJsonObject(optJSONObject);
                    arrayList.add(experimentConfig);
                }
            }
        }
        this.abTestItems = arrayList;
        // An absent key leaves timestamp null instead of throwing.
        this.timestamp = jsonObject.has("timeStamp") ? Long.valueOf(jsonObject.getLong("timeStamp")) : null;
    }

    @Override // cn.m4399.analy.JsonSerializable
    public final JSONObject toJsonObject() throws JSONException {
        SafeJsonObject safeJsonObject = new SafeJsonObject();
        List list = this.abTestItems;
        // A null or empty list writes no "abtestInfo" key. Reading that output back still gives an
        // empty list, so the round trip holds.
        if (list != null && list.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            // Every stored element must be an ExperimentConfig, because the raw list is iterated
            // with that element type.
            for (ExperimentConfig experimentConfig : (List<ExperimentConfig>) this.abTestItems) {
                if (experimentConfig != null) {
                    jsonArray.put(experimentConfig.toJsonObject());
                }
            }
            safeJsonObject.putOpt("abtestInfo", jsonArray);
        }
        // putOpt ignores a null value, so a missing timestamp is simply left out.
        safeJsonObject.putOpt("timeStamp", this.timestamp);
        return safeJsonObject;
    }
}
