/*
 * Release build constants for the plugin API module, sharing version code 532 and name 1.9.532
 * with BuildInfo.
 */
package hotfix;

public final class PluginApiBuildInfo {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.pm.api";

    @Deprecated
    public static final String LEGACY_APPLICATION_ID = "com.pm.api";

    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 532;
    public static final String VERSION_NAME = "1.9.532";
}
