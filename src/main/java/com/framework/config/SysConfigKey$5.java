package com.framework.config;

import com.framework.utils.DeviceUtils;

final class SysConfigKey$5 implements SysConfigKey.IOnGetDeaultValue {
    SysConfigKey$5() {
    }

    public Object onGet() {
        // In browser mode this returns an empty string instead of the Wi-Fi MAC address.
        if (((Boolean) Config.getValue(SysConfigKey.IS_BROWER_MODEL)).booleanValue()) {
            return "";
        }
        return DeviceUtils.getWifiMacAddress();
    }
}
