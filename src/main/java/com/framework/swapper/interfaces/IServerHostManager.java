package com.framework.swapper.interfaces;

/**
 * Hosts of the app's servers by host type, with a switch to a standby host.
 */
public interface IServerHostManager {
    void resetApiServerHost();

    String getHost(int hostType);

    String getHost(int hostType, boolean standbyHost);

    /**
     * The url on the other host, or "" when there is no switch.
     */
    String tryChangeHost(String url);

    boolean isHostChange(String url);

    boolean isStandbyHost(String url);
}
