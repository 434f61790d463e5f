package com.framework.config;

/**
 * Read hook of a config key: gets the stored value and returns the one handed out.
 */
public interface IOnGetValueListener {
    Object onGetValue(Object value);
}
