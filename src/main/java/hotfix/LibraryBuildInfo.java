/*
 * Release build constants for the library stub module, with version code 532 and name 1.9.532, as
 * in BuildInfo.
 */
package hotfix;

public final class LibraryBuildInfo {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.m4399.library_stub";

    @Deprecated
    public static final String LEGACY_APPLICATION_ID = "com.m4399.library_stub";

    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 532;
    public static final String VERSION_NAME = "1.9.532";
}
