package com.framework.config;

import com.framework.utils.DeviceUtils;

final class SysConfigKey$2 implements SysConfigKey.IOnGetDeaultValue {
    SysConfigKey$2() {
    }

    /**
     * Default is the device name from DeviceUtils.
     */
    public Object onGet() {
        return DeviceUtils.getDeviceName();
    }
}
