/*
 * Constants for a release build of the hotfix module: debug is off, the flavor is empty, and the
 * legacy id equals the current one.
 */
package hotfix;

public final class BuildInfo {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.m4399.hotfix";

    @Deprecated
    public static final String LEGACY_APPLICATION_ID = "com.m4399.hotfix";

    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 532;
    public static final String VERSION_NAME = "1.9.532";
    public static final String BUILD_HASH = "fe4852a37f766505f4818ad32957b8c7";
}
