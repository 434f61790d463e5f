package com.framework.config;

import com.framework.utils.DeviceUtils;

final class SysConfigKey$7 implements SysConfigKey.IOnGetDeaultValue {
    SysConfigKey$7() {
    }

    public Object onGet() {
        // In browser mode this returns an empty string instead of the IMEI.
        if (((Boolean) Config.getValue(SysConfigKey.IS_BROWER_MODEL)).booleanValue()) {
            return "";
        }
        return DeviceUtils.getImei();
    }
}
