package com.framework.config;

import com.framework.utils.DeviceUtils;

final class SysConfigKey$6 implements SysConfigKey.IOnGetDeaultValue {
    SysConfigKey$6() {
    }

    public Object onGet() {
        // In browser mode this returns an empty string instead of the Android ID.
        if (((Boolean) Config.getValue(SysConfigKey.IS_BROWER_MODEL)).booleanValue()) {
            return "";
        }
        return DeviceUtils.getAndroidId();
    }
}
