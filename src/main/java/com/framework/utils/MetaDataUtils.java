/*
 * Reads one value from the application's manifest meta-data Bundle by key and type, caching the
 * ApplicationInfo from the first call. Any exception, such as a missing meta-data Bundle, is
 * printed and null is returned; a missing key gives the Bundle getter's default, such as false, 0
 * or null.
 */
package com.framework.utils;

import android.content.pm.ApplicationInfo;

/**
 * 获取meta-data 相关属性
 */
public class MetaDataUtils {
    /**
     * 缓存的应用信息
     */
    private static ApplicationInfo sApplicationInfo;

    /**
     * 通过keyName 和 type 获取相应值
     *
     * @param keyName 键值对名称
     * @param type    类型
     * @return 对应的值, 出错时返回 {@code null}
     */
    public static Object getMetaDataByKeyName(String keyName, MetaDataType type) {
        Object result = null;
        try {
            if (sApplicationInfo == null) {
                sApplicationInfo = AppUtils.getApplicationMetaInfo();
            }
            switch (type) {
                case BOOLEAN:
                    result = sApplicationInfo.metaData.getBoolean(keyName);
                    break;
                case FLOAT:
                    result = sApplicationInfo.metaData.getFloat(keyName);
                    break;
                case INTEGER:
                    result = sApplicationInfo.metaData.getInt(keyName);
                    break;
                case LONG:
                    result = sApplicationInfo.metaData.getLong(keyName);
                    break;
                case STRING:
                    result = sApplicationInfo.metaData.getString(keyName);
                    break;
                default:
                    result = null;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Meta data 支持类型
     */
    public enum MetaDataType {
        BOOLEAN,
        INTEGER,
        STRING,
        LONG,
        FLOAT,
    }
}
