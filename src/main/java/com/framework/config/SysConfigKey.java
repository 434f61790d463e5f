package com.framework.config;

/**
 * The framework's config keys. A key's default is either a value or an IOnGetDeaultValue that
 * works it out on first read; a key may also have a read hook. The hooks are the top-level
 * classes SysConfigKey$1..$8, so this file holds no anonymous classes.
 */
public enum SysConfigKey implements ISysConfigKey, IOnGetValueListener {
    HTTP_ENVIRONMENT("pref.http.environment", ConfigValueType.String, new SysConfigKey$1()),
    DEVICE_NAME("pref.device.name", ConfigValueType.String, new SysConfigKey$2()),
    UNIQUEID("pref.device.uniqueid", ConfigValueType.String, new SysConfigKey$3(), new SysConfigKey$4()),
    WIFI_MAC_ADDRESS("pref.device.wifi.mac", ConfigValueType.String, new SysConfigKey$5()),
    ANDROID_ID("pref.device.android.id", ConfigValueType.String, new SysConfigKey$6()),
    IMEI("pref.device.imei", ConfigValueType.String, new SysConfigKey$7()),
    IMSI("pref.device.imsi", ConfigValueType.String, new SysConfigKey$8()),
    UNIQUEID_PRIORITY("pref.device.uniqueid.priority", ConfigValueType.Integer, 0),
    IS_BEST_UNIQUEID("pref.device.uniqueid.best", ConfigValueType.Boolean, false),
    IS_BROWER_MODEL("pref.brower.model", ConfigValueType.Boolean, false),
    APP_UDID("pref.app.udid", ConfigValueType.String, ""),
    AUTH_LOGIN_TOKEN("pref.auth.login.token", ConfigValueType.String, ""),
    AUTH_LOGIN_CODE("pref.auth.login.code", ConfigValueType.String, ""),
    AUTH_PAUTH("pref.auth.pauth", ConfigValueType.String, ""),
    AUTH_USER_ID("pref.auth.user.id", ConfigValueType.String, ""),
    SM_DEVICE_ID("pref.sm.device.id", ConfigValueType.String, ""),
    USER_LAUNCHER_AREA("pref.user.launcher.area", ConfigValueType.String, ""),
    CUSTOM_HEADER_DATA("pref.http.custom.header", ConfigValueType.String, ""),
    HTTPDNS_TIMEOUT("pref.httpdns.timeout", ConfigValueType.Integer, 5000), // connect timeout, ms
    HTTPDNS_TTL("pref.httpdns.ttl", ConfigValueType.Integer, 60), // seconds
    HTTP_RETRY_COUNT_HOST("pref.http.retry.host", ConfigValueType.Integer, 3),
    HTTP_RETRY_COUNT_BACKUP("pref.http.retry.backup", ConfigValueType.Integer, 3),
    IS_GET_LOCAL_MILL_TIME("pref.local.mill.time", ConfigValueType.Boolean, false),
    IS_PREVIEW_MODE("pref.preview.mode", ConfigValueType.Boolean, false),
    OPEN_API_HTTPDNS("pref.open.api.httpdns", ConfigValueType.Integer, 0),
    SETTING_HTTPS_TOGGLE("pref.setting.https.toggle", ConfigValueType.Boolean, false);

    /**
     * Works out a key's default when it is first read.
     */
    public interface IOnGetDeaultValue {
        Object onGet();
    }

    final String key;
    final ConfigValueType valueType;
    private final Object defaultValue;
    private final IOnGetDeaultValue defaultGetter;
    private final IOnGetValueListener getValueListener;

    SysConfigKey(String key, ConfigValueType valueType, Object defaultValue) {
        this(key, valueType, defaultValue, null, null);
    }

    SysConfigKey(String key, ConfigValueType valueType, IOnGetDeaultValue defaultGetter) {
        this(key, valueType, null, defaultGetter, null);
    }

    SysConfigKey(String key, ConfigValueType valueType, IOnGetDeaultValue defaultGetter,
                 IOnGetValueListener getValueListener) {
        this(key, valueType, null, defaultGetter, getValueListener);
    }

    SysConfigKey(String key, ConfigValueType valueType, Object defaultValue,
                 IOnGetDeaultValue defaultGetter, IOnGetValueListener getValueListener) {
        this.key = key;
        this.valueType = valueType;
        this.defaultValue = defaultValue;
        this.defaultGetter = defaultGetter;
        this.getValueListener = getValueListener;
    }

    @Override
    public ConfigValueType getValueType() {
        return valueType;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Object getDefaultValue() {
        return defaultGetter != null ? defaultGetter.onGet() : defaultValue;
    }

    @Override
    public Object onGetValue(Object value) {
        return getValueListener != null ? getValueListener.onGetValue(value) : value;
    }
}
