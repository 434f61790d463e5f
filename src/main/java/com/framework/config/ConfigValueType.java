package com.framework.config;

/**
 * How a config value is stored.
 */
public enum ConfigValueType {
    Boolean, Integer, String, Long, Float, Array
}
