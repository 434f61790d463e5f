package com.m4399.stat.helpers;

import com.framework.utils.XBoxUtils;

/**
 * Hides a device id for the X-Yxh headers; the app's XBoxUtils does the same job.
 */
public class XStatUtls {

    public static String generate(String id) {
        return XBoxUtils.generate(id);
    }
}
