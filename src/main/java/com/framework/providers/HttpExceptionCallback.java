package com.framework.providers;

/**
 * Turns an exception of a request into a body; an empty result lets the exception go on.
 */
public interface HttpExceptionCallback {
    String onPreException(Exception e);
}
