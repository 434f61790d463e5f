/*
 * Named SharedPreferences file with string and boolean reads, key checks and removal; every key is
 * run through DesCipher.encrypt before lookup, and string values through DesCipher.decrypt after.
 * The encrypted flag only decides whether the file name gets the namespace appended.
 */
package cn.m4399.analy;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefItem {
    /**
     * All presets but disabledPref use the namespaced file name.
     */
    public static final PrefItem defaultPref = new PrefItem(PrefNames.DEFAULT, true);

    public static final PrefItem legacyPref = new PrefItem(PrefNames.LEGACY, true);

    public static final PrefItem sessionPref = new PrefItem(PrefNames.SESSION, true);
    public static final PrefItem userPref = new PrefItem(PrefNames.USER, true);
    public static final PrefItem devicePref = new PrefItem(PrefNames.DEVICE, true);
    public static final PrefItem disabledPref = new PrefItem(PrefNames.DISABLED, false);
    public static final PrefItem debugPref = new PrefItem(PrefNames.DEBUG, true);

    public final String name;
    public final boolean encrypted;

    public PrefItem(String name, boolean encrypted) {
        if (StringUtils.isNullOrEmpty(name)) {
            throw new RuntimeException("The name cannot be empty");
        }
        this.name = name;
        this.encrypted = encrypted;
    }

    /**
     * Returns defVal when the key is absent or holds null; otherwise the stored text after
     * decryption.
     */
    public final String getString(String key, String defVal) {
        key = DesCipher.encrypt(key);
        String value = null;
        if (getPreferences().contains(key)) {
            String tmp = getPreferences().getString(key, null);
            value = null == tmp ? null : DesCipher.decrypt(tmp);
        }
        return null == value ? defVal : value;
    }

    // A missing key counts as true.
    public final boolean getBoolean(String key) {
        key = DesCipher.encrypt(key);
        if (getPreferences().contains(key)) {
            return getPreferences().getBoolean(key, false);
        }
        return true;
    }

    public final boolean contains(String key) {
        return getPreferences().contains(DesCipher.encrypt(key));
    }

    /**
     * apply changes memory at once and writes to disk asynchronously.
     */
    public final void remove(String key) {
        getPreferences()
              .edit()
              .remove(DesCipher.encrypt(key))
              .apply();
    }

    /**
     * Looked up again on every call; AnalyticsGlobals.appContext must be set before any access,
     * since it supplies the file.
     */
    public final SharedPreferences getPreferences() {
        String prefName = this.name;
        if (encrypted) {
            prefName = NamespaceHelper.appendNamespace(prefName);
        }
        return AnalyticsGlobals.appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }
}
