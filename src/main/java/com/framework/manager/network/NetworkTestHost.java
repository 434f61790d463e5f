package com.framework.manager.network;

import java.net.InetSocketAddress;

/**
 * A host and port that a reachability probe connects to; resolved only when probed.
 */
public class NetworkTestHost {
    private final String mHost;
    private final int mPort;

    public NetworkTestHost(String host, int port) {
        mHost = host;
        mPort = port;
    }

    public InetSocketAddress Address() {
        return new InetSocketAddress(mHost, mPort);
    }
}
