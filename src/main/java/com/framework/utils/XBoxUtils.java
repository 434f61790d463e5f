package com.framework.utils;

/**
 * Turns the device's unique ID into the device ID that stats report.
 */
public class XBoxUtils {

    public static String generate(String uniqueId) {
        return StringUtils.md5(uniqueId == null ? "" : uniqueId);
    }
}
