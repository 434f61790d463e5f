package com.framework.net;

/**
 * Told the whole new URL after a request switched to another host.
 */
public interface ServerAPIHostChangedListener {
    void notifyAPIHostChanged(String newUrl);
}
