package com.framework.config;

/**
 * A config key: its stored name, type and default.
 */
public interface ISysConfigKey {
    ConfigValueType getValueType();

    String getKey();

    Object getDefaultValue();
}
