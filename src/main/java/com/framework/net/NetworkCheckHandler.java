package com.framework.net;

import com.framework.manager.network.NetworkStatusManager;

/**
 * Whether the device has a network, from the connectivity service alone (no probe is sent).
 */
public class NetworkCheckHandler {
    public enum NetWorkKind {
        HasNet, NoNet
    }

    public static NetWorkKind checkNetwork() {
        return NetworkStatusManager.checkIsAvalible() ? NetWorkKind.HasNet : NetWorkKind.NoNet;
    }
}
