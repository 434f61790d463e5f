/*
 * Builds bare Intents carrying fixed action strings for the Wi-Fi network picker, the date
 * settings screen and the accessibility settings screen, for callers to start.
 */
package com.framework.helpers;

import android.content.Intent;

public class SystemIntentHelper {
    public static Intent createNetworkSetting() {
        return new Intent("android.net.wifi.PICK_WIFI_NETWORK");
    }

    public static Intent createSystemDateSetting() {
        return new Intent("android.settings.DATE_SETTINGS");
    }

    public static Intent createAccessibilitySetting() {
        return new Intent("android.settings.ACCESSIBILITY_SETTINGS");
    }
}
