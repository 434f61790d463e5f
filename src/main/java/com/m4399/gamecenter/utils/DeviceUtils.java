/*
 * Detects HarmonyOS and MIUI devices and reads the system's pure-mode setting, on top of the
 * framework's device helpers. HarmonyOS is recognised by loading one of its framework classes. Its
 * version and the MIUI name come from the hidden android.os.SystemProperties, read through
 * reflection. The OHOS flag and any non-empty version are cached in static fields after the first
 * lookup, while the MIUI name is read again on every call. On MIUI the pure-mode state comes from
 * a different Settings.Secure key, and the meaning of its value is reversed there.
 */
package com.m4399.gamecenter.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.framework.utils.NumberUtils;
import com.m4399.framework.BaseApplication;

import java.lang.reflect.Method;

public class DeviceUtils extends com.framework.utils.DeviceUtils {

    public static final String PURE_MODE_STATE = "pure_mode_state";
    public static final String MIUI_PURE_MODE = "miui_safe_mode";

    public static final int PURE_MODE_OPENED = 0;
    public static final int PURE_MODE_CLOSED = 1;

    /**
     * Stays null until a non-empty version has been read, so a failed or empty lookup is retried
     * on the next call.
     */
    private static String hmosVersion;
    private static Boolean isarkos;

    /**
     * 是否是鸿蒙设备
     */
    public static Boolean isOhos() {
        if (isarkos != null) {
            return isarkos;
        }
        // Set to false before probing, so a missing class still caches a definite answer and later
        // calls skip Class.forName.
        isarkos = false;
        try {
            Class.forName("ohos.aafwk.ability.Ability");
            isarkos = true;
        } catch (ClassNotFoundException e) {
        }
        return isarkos;
    }

    /**
     * 鸿蒙主版本号是否不大于1
     */
    public static boolean isHM1() {
        String ohosVersion = getOhosVersion();
        String[] ss = ohosVersion.split("\\.");
        // For "2.0.0" ss[0] is "2" and the result is false; for "1.0" it is "1" and the result is
        // true.
        return NumberUtils.toInt(ss[0]) <= 1;
    }

    /**
     * 通过系统属性获取鸿蒙版本
     *
     * @return 版本号，获取失败时为""
     */
    public static String getOhosVersion() {
        if (hmosVersion != null) {
            return hmosVersion;
        }
        try {
            Class systemPropertyClazz = Class.forName("android.os.SystemProperties");
            String platformVersionProp = "hw_sc.build.platform.version";
            Method getMethod = systemPropertyClazz.getDeclaredMethod("get", String.class);
            // get is static, so the receiver passed to invoke plays no part in the call.
            String prop = (String) getMethod.invoke(systemPropertyClazz, platformVersionProp);
            if (!TextUtils.isEmpty(prop)) {
                hmosVersion = prop;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // A failure yields "" but is not cached, so the reflective lookup runs again next time.
        return hmosVersion == null ? "" : hmosVersion;
    }

    public static boolean isPureModeOpened() {
        // On MIUI the value 1 means enabled, and 1 is what PURE_MODE_CLOSED holds, so the
        // comparison with that constant is what detects the enabled state.
        if (isMiui()) {//miui miui_safe_mode=1-启用；其他：-1,0
            return getPureModeState() == PURE_MODE_CLOSED;
        }
        // pure_mode_state=0-启用；1-关闭；-1-系统不支持
        return getPureModeState() == PURE_MODE_OPENED;
    }

    /**
     * 纯净模式状态，-1为没有该功能
     *
     * @return 纯净模式状态，-1为没有该功能
     */
    public static int getPureModeState() {
        Context context = BaseApplication.getApplication();
        if (isMiui()) {
            // -1 is the default when the key is absent; it equals neither constant, so
            // isPureModeOpened reports false.
            return Settings.Secure.getInt(context.getContentResolver(), MIUI_PURE_MODE, -1);
        }
        return Settings.Secure.getInt(context.getContentResolver(), PURE_MODE_STATE, -1);
    }

    /**
     * miui系统名称
     */
    private static String getMiuiName() {
        String name = "";
        try {
            Class systemPropertyClazz = Class.forName("android.os.SystemProperties");
            String prop = "ro.miui.ui.version.name";
            Method getMethod = systemPropertyClazz.getDeclaredMethod("get", String.class);
            name = (String) getMethod.invoke(systemPropertyClazz, prop);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return name;
    }

    public static boolean isMiui(){
        // Any non-empty ro.miui.ui.version.name counts as MIUI; a reflection failure or a null
        // result reports not MIUI.
        return !TextUtils.isEmpty(getMiuiName());
    }

}
