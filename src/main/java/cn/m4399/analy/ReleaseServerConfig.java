package cn.m4399.analy;

public final class ReleaseServerConfig extends Endpoints {
    @Override
    public final void init() {
    }

    @Override
    public final void release() {
    }

    @Override
    public final String getSource() {
        String serverUrlBase = "https://gprp.analytics.example";
        return serverUrlBase + "/cg/sdk/getSid";
    }

    @Override
    public final String getAppId() {
        String serverUrlBase = "https://gprp.analytics.example";
        return serverUrlBase + "/cg/sdk/mediaConfig";
    }

    @Override
    public final String getDeviceId() {
        String serverUrlBase = "https://gprp.analytics.example";
        return serverUrlBase + "/cg/sdk/abtestInfoV2";
    }
}
