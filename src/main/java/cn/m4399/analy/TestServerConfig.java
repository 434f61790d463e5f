/*
 * Test endpoint set shaped like the release one. init and release do nothing, and each getter
 * joins a different fixed base with a path under app-sdk-server.
 */
package cn.m4399.analy;

public final class TestServerConfig extends Endpoints {
    @Override
    public final void init() {
    }

    @Override
    public final void release() {
    }

    @Override
    public final String getSidUrl() {
        String serverUrlBase = "http://test.analytics-dev.example";
        return serverUrlBase + "/app-sdk-server/sdk/getSid";
    }

    @Override
    public final String getMediaConfigUrl() {
        String serverUrlBase = "http://test.analytics-dev.example";
        return serverUrlBase + "/app-sdk-server/sdk/mediaConfig";
    }

    @Override
    public final String getAbTestInfoUrl() {
        String serverUrlBase = "http://test.analytics-dev.example";
        return serverUrlBase + "/app-sdk-server/sdk/abtestInfoV2";
    }
}
