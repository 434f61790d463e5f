package cn.m4399.analy;

/**
 * File names of the older SharedPreferences stores, read only to migrate an older install.
 */
public abstract class PrefNames {
    public static final String DEFAULT = "cn_m4399_analy_default";
    public static final String LEGACY = "cn_m4399_analy_legacy";
    public static final String SESSION = "cn_m4399_analy_session";
    public static final String USER = "cn_m4399_analy_user";
    public static final String DEVICE = "cn_m4399_analy_device";
    public static final String DISABLED = "cn_m4399_analy_disabled";
    public static final String DEBUG = "cn_m4399_analy_debug";
}
