package com.framework.config;

import android.util.Pair;

import com.framework.utils.DeviceUtils;

final class SysConfigKey$3 implements SysConfigKey.IOnGetDeaultValue {
    SysConfigKey$3() {
    }

    public Object onGet() {
        // Priority is reset to 0 first, so browser mode or an unrecognized level leaves it at 0.
        Config.setValue(SysConfigKey.UNIQUEID_PRIORITY, Integer.valueOf(0));
        if (((Boolean) Config.getValue(SysConfigKey.IS_BROWER_MODEL)).booleanValue()) {
            return "";
        }
        Pair uniqueIDAndPriority = DeviceUtils.getUniqueIDAndPriority();
        // Level 3 gives priority 100 and marks the ID best; level 2 gives 70, level 1 gives 50.
        if (((Integer) uniqueIDAndPriority.first).intValue() == 3) {
            Config.setValue(SysConfigKey.UNIQUEID_PRIORITY, Integer.valueOf(100));
            Config.setValue(SysConfigKey.IS_BEST_UNIQUEID, Boolean.valueOf(true));
        } else if (((Integer) uniqueIDAndPriority.first).intValue() == 2) {
            Config.setValue(SysConfigKey.UNIQUEID_PRIORITY, Integer.valueOf(70));
        } else if (((Integer) uniqueIDAndPriority.first).intValue() == 1) {
            Config.setValue(SysConfigKey.UNIQUEID_PRIORITY, Integer.valueOf(50));
        }
        return uniqueIDAndPriority.second;
    }
}
