/*
 * Config keys for network settings, each carrying its preference key, value type and default.
 * getFileName returns null, so BaseConfig stores them in the default preference file.
 */
package com.framework.config;

/**
 * 网络相关配置项
 */
public enum NetworkConfigKey implements ISysConfigKey, IConfigX {
    /**
     * The non-blank 60 is written on the first read of a missing value. HEADER_SESSION's "" counts
     * as blank and is never written, yet still reads as "" through the String fallback.
     */
    HTTPDNS_TTL("pref.httpdns.ttl", ConfigValueType.Integer,Integer.valueOf(60)), // httpdns ttl
    HEADER_SESSION("pref.http.session", ConfigValueType.String,"");// http 会话头


    private String key; // 存储的key
    private Object defaultValue;  // 默认值
    private ConfigValueType valueType; // 存储类型

    NetworkConfigKey(String key, ConfigValueType valueType, Object defaultValue) {
        this.key = key;
        this.valueType = valueType;
        this.defaultValue = defaultValue;
    }

    NetworkConfigKey(String key, ConfigValueType valueType) {
        this.key = key;
        this.valueType = valueType;
    }


    /**
     * Linear scan over the constants; an unknown or null key returns null.
     */
    public static NetworkConfigKey keyOf(String key) {
        for (NetworkConfigKey item : NetworkConfigKey.values()) {
            if (item.key.equals(key)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public ConfigValueType getValueType() {
        return valueType;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String getFileName() {
        return null;
    }
}
