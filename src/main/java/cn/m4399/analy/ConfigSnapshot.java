/*
 * Holds one immutable set of SDK settings in final fields that the constructor fills once.
 */
package cn.m4399.analy;

/**
 * The SDK config in force, read by the event cache, the uploader and the trackers.
 */
public final class ConfigSnapshot {
    public final int networkRetryCount;
    public final int limit;
    /**
     * The int sendInterval is widened to long unchanged, and nothing here converts units.
     */
    public final long delayMillis;
    public final int sessionInterval;
    public final boolean debug;
    public final boolean reissueRequiresVid;
    public final boolean autoTrackEnabled;
    public final boolean useHeartbeat;
    public final boolean queryInstalledApps;

    /**
     * Several parameters are stored under other names: sendBatchNum as limit, debuggable as debug,
     * verifyVid as reissueRequiresVid and autoTrace as autoTrackEnabled.
     */
    public ConfigSnapshot(int networkRetryCount, int sendBatchNum, int sendInterval, int sessionInterval,
                          boolean debuggable, boolean verifyVid, boolean autoTrace, boolean useHeartbeat,
                          boolean queryInstalledApps) {
        this.networkRetryCount = networkRetryCount;
        this.limit = sendBatchNum;
        this.delayMillis = sendInterval;
        this.sessionInterval = sessionInterval;
        this.debug = debuggable;
        this.reissueRequiresVid = verifyVid;
        this.autoTrackEnabled = autoTrace;
        this.useHeartbeat = useHeartbeat;
        this.queryInstalledApps = queryInstalledApps;
    }
}
