package com.framework.config;

/**
 * A config key kept in its own preferences file.
 */
public interface IConfigX {
    String getFileName();
}
