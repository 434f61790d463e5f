package cn.m4399.analy;

public abstract class HttpVersions {

    /**
     * Delegates to toVersionString, so only 1 and 2 are accepted.
     */
    public static final String getVersionString(int version) {
        return toVersionString(version);
    }

    // 1 is HTTP/1.0, 2 is HTTP/1.1; any other value fails with a NullPointerException.
    public static String toVersionString(int version) {
        if (version == 1) {
            return "HTTP/1.0";
        }
        if (version != 2) {
            throw null;
        }
        return "HTTP/1.1";
    }
}
