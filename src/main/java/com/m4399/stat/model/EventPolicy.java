/*
 * Holds an event policy made of a version, a policy code and a list of allowed event names, and
 * converts it to and from JSON under the keys policy_version, policy_code and legit_events.
 * getPolicyAndInterval maps the code to a pair of values, and isEventLegit filters events by name.
 */
package com.m4399.stat.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * event策略类
 */
public class EventPolicy {

    /**
     * A version of -1 means no policy has been loaded, and isEventLegit then accepts every event.
     */
    public int          mVersion    = -1;
    public int          mPolicyCode = 90;
    public List<String> mLegitEvents;

    public EventPolicy(){
        mLegitEvents = new ArrayList<>();
    }

    /**
     * 根据event策略返回发送策略和发送时间间隔(int)
     */
    public int[] getPolicyAndInterval() {
        // For example, code 0 gives {0, 0}, the default 90 gives {6, 90000}, and 120 gives {6,
        // 120000}. Codes from 1 to 89 and negative codes give {-1, -1}.
        if (mPolicyCode == 0) {
            return new int[]{0, 0};
        } else if (mPolicyCode >= 90) {
            return new int[]{6, mPolicyCode * 1000};
        }
        return new int[]{-1, -1};
    }

    public void addLegitEvent(String event) {
        mLegitEvents.add(event);
    }

    public boolean isEventLegit(UEKV event) {
        // An empty list also accepts every event, even when a version is set.
        if (mVersion == -1 || mLegitEvents.isEmpty()) {
            return true;
        }
        return mLegitEvents.contains(event.mName);
    }

    public String toJson() {
        JSONObject jsonObject   = new JSONObject();
        JSONArray  legitEvents  = legitEventsToJson();
        try {
            jsonObject.put("policy_version", mVersion);
            jsonObject.put("policy_code", mPolicyCode);
            jsonObject.put("legit_events", legitEvents);
        } catch (JSONException e) {
            // A failed put is only printed, and the JSON built so far is still returned.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private JSONArray legitEventsToJson() {
        JSONArray legitEvents = new JSONArray();
        for (String event : mLegitEvents) {
            legitEvents.put(event);
        }

        return legitEvents;
    }

    /**
     * json转化为EventPolicy
     */
    public static EventPolicy getEventPolicyFromJSON(String jsonString) {
        EventPolicy policy = new EventPolicy();
        try {
            JSONObject json          = (JSONObject) new JSONTokener(jsonString).nextValue();
            // Fields are assigned as they are read. If legit_events is missing, the version and
            // code already read are kept while the list is cleared, so every event is then
            // accepted.
            policy.mVersion = json.getInt("policy_version");
            policy.mPolicyCode = json.getInt("policy_code");
            JSONArray  legitEvents   = json.getJSONArray("legit_events");

            for (int i = 0; i < legitEvents.length(); i++){
                String event = legitEvents.getString(i);
                policy.addLegitEvent(event);
            }
        } catch (JSONException e) {
            policy.mLegitEvents.clear();
        }

        return policy;
    }
}
