package com.framework.config;

import android.os.Build;

import com.framework.utils.AH;
import com.framework.utils.DeviceUtils;

/**
 * Read hook for the unique ID that upgrades a non-best value once READ_PHONE_STATE is granted.
 */
final class SysConfigKey$4 implements IOnGetValueListener {
    /**
     * Starts at 0, so the first call is never throttled.
     */
    private long preGetDL = 0L;

    SysConfigKey$4() {
    }

    public Object onGetValue(Object value) {
        if (((Boolean) Config.getValue(SysConfigKey.IS_BROWER_MODEL)).booleanValue()) {
            return "";
        }
        long now = System.currentTimeMillis();
        // re-check at most once every 2 seconds
        if (Math.abs(System.currentTimeMillis() - this.preGetDL) < 2000L) {
            return value;
        }
        this.preGetDL = now;
        if (!((Boolean) Config.getValue(SysConfigKey.IS_BEST_UNIQUEID)).booleanValue()) {
            // Below API 23 there are no runtime permissions, so the current value is accepted as
            // best.
            if (Build.VERSION.SDK_INT < 23) {
                Config.setValue(SysConfigKey.IS_BEST_UNIQUEID, Boolean.valueOf(true));
                Config.setValue(SysConfigKey.UNIQUEID_PRIORITY, Integer.valueOf(100));
            } else if (AH.getApplication().checkPermission("android.permission.READ_PHONE_STATE",
                    android.os.Process.myPid(), android.os.Process.myUid()) == 0) {
                value = DeviceUtils.getUniqueID();
                // Stored under UNIQUEID's own type and key so later reads get the refreshed ID.
                Config.setValue(SysConfigKey.UNIQUEID.valueType, SysConfigKey.UNIQUEID.key, value);
                Config.setValue(SysConfigKey.IS_BEST_UNIQUEID, Boolean.valueOf(true));
                Config.setValue(SysConfigKey.UNIQUEID_PRIORITY, Integer.valueOf(100));
            }
        }
        return value;
    }
}
