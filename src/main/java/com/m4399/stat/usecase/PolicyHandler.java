package com.m4399.stat.usecase;

import android.content.Context;

import com.m4399.stat.helpers.NetworkHelper;
import com.m4399.stat.helpers.PreferenceWrapper;
import com.m4399.stat.model.EventPolicy;
import com.m4399.stat.model.OnlineConfigResponse;

import java.nio.charset.StandardCharsets;

/**
 * Holds the event policy of the online config, kept in the send-config preferences.
 */
public class PolicyHandler {
    private static final String KEY_POLICY = "event_policy";
    private static PolicyHandler sInstance;

    private final Context mContext;
    private EventPolicy mPolicy;

    private PolicyHandler(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PolicyHandler getPolicyHandler(Context context) {
        if (sInstance == null) {
            sInstance = new PolicyHandler(context);
        }
        return sInstance;
    }

    /** The stored policy; one that was never loaded has version -1 and allows every event. */
    public synchronized EventPolicy getEventPolicy() {
        if (mPolicy == null) {
            mPolicy = EventPolicy.getEventPolicyFromJSON(PreferenceWrapper
                    .getSendConfigSharedPreferences(mContext).getString(KEY_POLICY, "{}"));
        }
        return mPolicy;
    }

    /**
     * Fetches the online config and keeps its policy and its gzip setting. A reply without a
     * version changes nothing.
     */
    public void refresh(NetworkHelper networkHelper) {
        byte[] reply = networkHelper.requestOnlineConfig();
        if (reply == null) {
            return;
        }
        OnlineConfigResponse response = OnlineConfigResponse.getResponseFromJSON(new String(reply, StandardCharsets.UTF_8));
        if (response.mVersion < 0) {
            return;
        }
        EventPolicy policy = new EventPolicy();
        policy.mVersion = response.mVersion;
        if (response.mPolicyCode >= 0) {
            policy.mPolicyCode = response.mPolicyCode;
        }
        policy.mLegitEvents.addAll(response.mLegitEvents);
        PreferenceWrapper.getSendConfigSharedPreferences(mContext).edit().putString(KEY_POLICY, policy.toJson()).apply();
        PreferenceWrapper.getSharedPreferences(mContext).edit().putInt("gzip", response.mGzip).apply();
        synchronized (this) {
            mPolicy = policy;
        }
    }
}
