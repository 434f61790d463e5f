package com.framework.config;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Pair;

import com.framework.swapper.ApplicationSwapper;
import com.framework.utils.AH;
import com.framework.utils.DeviceUtils;

/**
 * The framework's config keys. A key's default is either a value or an IOnGetDeaultValue that
 * works it out on first read; a key may also have a read hook, both given as anonymous classes
 * in the constants below.
 */
public enum SysConfigKey implements ISysConfigKey, IOnGetValueListener {
    /**
     * 基本配置
     */
    HTTP_ENVIRONMENT("pref.http.environment", ConfigValueType.String, new IOnGetDeaultValue() {
        /**
         * Default comes from the startup config's default environment.
         */
        public Object onGet() {
            return ApplicationSwapper.getInstance().getStartupConfig().getDefaultEnv();
        }
    }),
    DEVICE_NAME("pref.device.name", ConfigValueType.String, new IOnGetDeaultValue() {
        /**
         * Default is the device name from DeviceUtils.
         */
        public Object onGet() {
            return DeviceUtils.getDeviceName();
        }
    }),
    UNIQUEID("pref.device.uniqueid", ConfigValueType.String, new IOnGetDeaultValue() {
        public Object onGet() {
            // Priority is reset to 0 first, so browser mode or an unrecognized level leaves it at 0.
            Config.setValue(SysConfigKey.UNIQUEID_PRIORITY, Integer.valueOf(0));
            if (((Boolean) Config.getValue(SysConfigKey.IS_BROWER_MODEL)).booleanValue()) {
                return "";
            }
            Pair uniqueIDAndPriority = DeviceUtils.getUniqueIDAndPriority();
            // Level 3 gives priority 100 and marks the ID best; level 2 gives 70, level 1 gives 50.
            if (((Integer) uniqueIDAndPriority.first).intValue() == 3) {
                Config.setValue(SysConfigKey.UNIQUEID_PRIORITY, Integer.valueOf(100));
                Config.setValue(SysConfigKey.IS_BEST_UNIQUEID, Boolean.valueOf(true));
            } else if (((Integer) uniqueIDAndPriority.first).intValue() == 2) {
                Config.setValue(SysConfigKey.UNIQUEID_PRIORITY, Integer.valueOf(70));
            } else if (((Integer) uniqueIDAndPriority.first).intValue() == 1) {
                Config.setValue(SysConfigKey.UNIQUEID_PRIORITY, Integer.valueOf(50));
            }
            return uniqueIDAndPriority.second;
        }
    }, new IOnGetValueListener() {
        /*
         * Read hook for the unique ID that upgrades a non-best value once READ_PHONE_STATE is granted.
         */

        /**
         * Starts at 0, so the first call is never throttled.
         */
        private long lastRecheckTime = 0L;

        public Object onGetValue(Object value) {
            if (((Boolean) Config.getValue(SysConfigKey.IS_BROWER_MODEL)).booleanValue()) {
                return "";
            }
            long now = System.currentTimeMillis();
            // re-check at most once every 2 seconds
            if (Math.abs(System.currentTimeMillis() - this.lastRecheckTime) < 2000L) {
                return value;
            }
            this.lastRecheckTime = now;
            if (!((Boolean) Config.getValue(SysConfigKey.IS_BEST_UNIQUEID)).booleanValue()) {
                // Below API 23 there are no runtime permissions, so the current value is accepted as
                // best.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Config.setValue(SysConfigKey.IS_BEST_UNIQUEID, Boolean.valueOf(true));
                    Config.setValue(SysConfigKey.UNIQUEID_PRIORITY, Integer.valueOf(100));
                } else if (AH.getApplication().checkPermission("android.permission.READ_PHONE_STATE",
                        android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                    value = DeviceUtils.getUniqueID();
                    // Stored under UNIQUEID's own type and key so later reads get the refreshed ID.
                    Config.setValue(SysConfigKey.UNIQUEID.valueType, SysConfigKey.UNIQUEID.key, value);
                    Config.setValue(SysConfigKey.IS_BEST_UNIQUEID, Boolean.valueOf(true));
                    Config.setValue(SysConfigKey.UNIQUEID_PRIORITY, Integer.valueOf(100));
                }
            }
            return value;
        }
    }),
    WIFI_MAC_ADDRESS("pref.device.wifi.mac", ConfigValueType.String, new IOnGetDeaultValue() {
        public Object onGet() {
            // In browser mode this returns an empty string instead of the Wi-Fi MAC address.
            if (((Boolean) Config.getValue(SysConfigKey.IS_BROWER_MODEL)).booleanValue()) {
                return "";
            }
            return DeviceUtils.getWifiMacAddress();
        }
    }),
    ANDROID_ID("pref.device.android.id", ConfigValueType.String, new IOnGetDeaultValue() {
        public Object onGet() {
            // In browser mode this returns an empty string instead of the Android ID.
            if (((Boolean) Config.getValue(SysConfigKey.IS_BROWER_MODEL)).booleanValue()) {
                return "";
            }
            return DeviceUtils.getAndroidId();
        }
    }),
    IMEI("pref.device.imei", ConfigValueType.String, new IOnGetDeaultValue() {
        public Object onGet() {
            // In browser mode this returns an empty string instead of the IMEI.
            if (((Boolean) Config.getValue(SysConfigKey.IS_BROWER_MODEL)).booleanValue()) {
                return "";
            }
            return DeviceUtils.getImei();
        }
    }),
    IMSI("pref.device.imsi", ConfigValueType.String, new IOnGetDeaultValue() {
        public Object onGet() {
            // In browser mode this returns an empty string instead of the IMSI.
            if (((Boolean) Config.getValue(SysConfigKey.IS_BROWER_MODEL)).booleanValue()) {
                return "";
            }
            return DeviceUtils.getImsi();
        }
    }),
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
