/*
 * Null-safe string helpers: the checks treat null and empty alike, and nullToEmpty turns null into
 * an empty string.
 */
package cn.m4399.analy;

public abstract class StringUtils {
    public static boolean isNullOrEmpty(String str) {
        return null == str || str.isEmpty();
    }

    public static boolean isNotNullOrEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    public static String nullToEmpty(String str) {
        return null == str ? "" : str;
    }

}
