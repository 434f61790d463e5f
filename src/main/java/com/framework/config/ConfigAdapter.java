package com.framework.config;

/**
 * The config store that Config reaches through the service registry.
 */
public interface ConfigAdapter {
    void setValue(ISysConfigKey key, Object value);

    void setValueImmediate(ISysConfigKey key, Object value);

    Object getValue(ISysConfigKey key);

    void setValue(ConfigValueType type, String key, Object value);

    Object getValue(ConfigValueType type, String key, Object defaultValue);
}
