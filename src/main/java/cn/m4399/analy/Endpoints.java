/*
 * Abstract set of server URLs with init and release hooks; two static instances exist, a release
 * configuration and a test configuration.
 */
package cn.m4399.analy;

public abstract class Endpoints {
    public static final ReleaseServerConfig primaryProvider = new ReleaseServerConfig();
    public static final TestServerConfig secondaryProvider = new TestServerConfig();

    public abstract String getAbTestInfoUrl();

    public abstract String getMediaConfigUrl();

    public abstract void init();

    public abstract void release();

    public abstract String getSidUrl();

}
