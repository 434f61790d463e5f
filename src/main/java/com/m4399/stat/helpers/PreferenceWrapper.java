package com.m4399.stat.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The three preference files of the stat SDK: its settings (e.g. "gzip"), the state of the
 * online config, and the stored device ids.
 */
public class PreferenceWrapper {

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("m4399_stat_sdk", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSendConfigSharedPreferences(Context context) {
        return context.getSharedPreferences("m4399_stat_send_config", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getDeviceIdSharedPreferences(Context context) {
        return context.getSharedPreferences("m4399_stat_device_id", Context.MODE_PRIVATE);
    }
}
