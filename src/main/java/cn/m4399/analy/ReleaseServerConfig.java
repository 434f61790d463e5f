/*
 * Release endpoint set: init and release do nothing, and each getter joins the same fixed base
 * with its own path for the session id, the media configuration and the A/B test info.
 */
package cn.m4399.analy;

public final class ReleaseServerConfig extends Endpoints {
    @Override
    public final void init() {
    }

    @Override
    public final void release() {
    }

    @Override
    public final String getSidUrl() {
        String serverUrlBase = "https://gprp.analytics.example";
        return serverUrlBase + "/cg/sdk/getSid";
    }

    @Override
    public final String getMediaConfigUrl() {
        String serverUrlBase = "https://gprp.analytics.example";
        return serverUrlBase + "/cg/sdk/mediaConfig";
    }

    @Override
    public final String getAbTestInfoUrl() {
        String serverUrlBase = "https://gprp.analytics.example";
        return serverUrlBase + "/cg/sdk/abtestInfoV2";
    }
}
