package com.framework.swapper.interfaces.impl;

import com.framework.swapper.interfaces.IServerHostManager;

/**
 * Host manager in force until the app registers its own: no hosts and no switch.
 */
public class ServerHostManagerAdapter implements IServerHostManager {
    @Override
    public void resetApiServerHost() {
    }

    @Override
    public String getHost(int hostType) {
        return "";
    }

    @Override
    public String getHost(int hostType, boolean standbyHost) {
        return "";
    }

    @Override
    public String tryChangeHost(String url) {
        return "";
    }

    @Override
    public boolean isHostChange(String url) {
        return false;
    }

    @Override
    public boolean isStandbyHost(String url) {
        return false;
    }
}
