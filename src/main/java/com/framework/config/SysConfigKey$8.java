package com.framework.config;

import com.framework.utils.DeviceUtils;

final class SysConfigKey$8 implements SysConfigKey.IOnGetDeaultValue {
    SysConfigKey$8() {
    }

    public Object onGet() {
        // In browser mode this returns an empty string instead of the IMSI.
        if (((Boolean) Config.getValue(SysConfigKey.IS_BROWER_MODEL)).booleanValue()) {
            return "";
        }
        return DeviceUtils.getImsi();
    }
}
