/*
 * Integer codes naming API request kinds: static and dynamic, each with a no-cache variant, a
 * custom URL, and -1 for undefined.
 */
package com.framework.net;

public class ApiType {
    public static final int UNDIFINED = -1;

    public static final int STATIC = 1;
    public static final int STATIC_NOCACHE = 2;
    public static final int DYNAMIC = 3;
    public static final int DYNAMIC_NOCACHE = 4;
    public static final int CUSTOM_URL = 5;

}
