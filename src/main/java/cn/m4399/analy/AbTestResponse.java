/*
 * Converts the data object of the A/B test response to and from org.json. valueOfJsonObject fills
 * abtestInfo with ExperimentConfig objects, reads timeStamp, and copies updateMemory as strings.
 * toJsonObject writes the same three keys back into a SafeJsonObject. A missing array or key
 * leaves its field null rather than empty.
 */
package cn.m4399.analy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回的data结构
 */
public final class AbTestResponse implements JsonSerializable, JsonDeserializable {
    /**
     * Raw list whose elements are ExperimentConfig; it is null when the input had no abtestInfo
     * array.
     */
    public List/* ExperimentConfig */ abtestInfo;

    /**
     * Boxed, so that a missing timeStamp key can be kept as null.
     */
    public Long timeStamp;
    public List<String> updateMemory;

    @Override
    public final void valueOfJsonObject(final JSONObject jsonObject) throws JSONException {
        {
            List list = null;
            JSONArray jsonArray = jsonObject.optJSONArray("abtestInfo");

            if (null != jsonArray) {
                list = new ArrayList();
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject value;
                    JsonDeserializable json;
                    json = null;
                    value = jsonArray.optJSONObject(i);

                    // optJSONObject returns null for elements that are not JSON objects, and those
                    // elements are skipped. The list can therefore be shorter than the array:
                    // [{...}, 5] yields one config.
                    if (null != value) {
                        json = new ExperimentConfig();
                        json.valueOfJsonObject(value);
                    }
                    if (null != value) {
                        list.add(json);
                    }
                }
            }
            this.abtestInfo = list;
        }

        if (jsonObject.has("timeStamp")) {
            // getLong throws JSONException when the key exists but cannot be read as a number,
            // which aborts the whole parse.
            this.timeStamp = jsonObject.getLong("timeStamp");
        } else {
            this.timeStamp = null;
        }
        {
            List list = null;
            JSONArray jsonArray = jsonObject.optJSONArray("updateMemory");

            if (null != jsonArray) {
                list = new ArrayList();
                for (int i = 0; i < jsonArray.length(); ++i) {
                    // optString turns elements that are not strings into text, so a number 7 is
                    // stored as "7".
                    String optString = jsonArray.optString(i);
                    if (null != optString) {
                        list.add(optString);
                    }
                }
            }
            this.updateMemory = list;
        }
    }

    @Override
    public final JSONObject toJsonObject() throws JSONException {
        JSONObject safeJsonObject2;
        List list;
        Iterator iterator;

        {
            // abtestInfo is always written, as an empty array when the field is null.
            safeJsonObject2 = new SafeJsonObject();

            JSONArray jsonArray = new JSONArray();
            list = this.abtestInfo;
            if (null != list) {
                iterator = list.iterator();
                while (iterator.hasNext()) {
                    ExperimentConfig value2 = (ExperimentConfig) iterator.next();

                    // Null entries in the list are dropped from the output array.
                    if (null != value2) {
                        jsonArray.put(value2.toJsonObject());
                    }
                }
            }
            safeJsonObject2.putOpt("abtestInfo", jsonArray);
        }
        {
            safeJsonObject2.putOpt("timeStamp", this.timeStamp);

            List list2 = this.updateMemory;
            // Unlike abtestInfo, updateMemory is written only when the list is non-null, and its
            // elements are put as they are.
            if (null != list2) {
                JSONArray jsonArray = new JSONArray();
                iterator = list2.iterator();
                while (iterator.hasNext()) {
                    String value3 = (String) iterator.next();

                    jsonArray.put(value3);
                }
                safeJsonObject2.putOpt("updateMemory", jsonArray);
            }
        }
        return safeJsonObject2;
    }
}
