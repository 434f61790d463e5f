package com.m4399.stat.usecase;

import android.content.Context;

import com.m4399.stat.helpers.PreferenceWrapper;
import com.m4399.stat.model.SP_Key;

/**
 * A session runs from an app page's resume to its pause. Its start sends what the cache holds.
 */
public class SessionHandler {

    public void sendDataOnResume(Context context) {
        PreferenceWrapper.getSharedPreferences(context).edit()
                .putLong(SP_Key.SESSION_START_TS, System.currentTimeMillis()).apply();
        CacheService.getCacheService(context).cacheHandler(null, true, 0);
    }

    public void closeSessionOnPause(Context context) {
        PreferenceWrapper.getSharedPreferences(context).edit()
                .putLong(SP_Key.SESSION_END_TS, System.currentTimeMillis()).apply();
    }
}
