/*
 * Tracks the device identifier lookup. init moves a legacy preference, marks the state
 * INITIALIZING, then either fails at once below API 23 or asks MiitIdLoader to load the ids. The
 * loader's callback, onSupplierResult, stores oaid, vaid and aaid and sets INITIALIZED or
 * INITIALIZE_FAILED. The three static ids are written under the class lock. getVaid and getAaid
 * fall back to the dispatcher cache when nothing has been loaded yet.
 */
package cn.m4399.analy;

import android.content.Context;
import android.os.Build;

public abstract class IdentifierManager {
    /**
     * An empty string means not known yet. onSupplierResult turns null ids into "", so these
     * fields never hold null.
     */
    public static String oaid = "";
    public static String vaid = "";
    public static String aaid = "";
    public static final StateObservable stateHolder = new StateObservable();

    public static InitState getState() {
        InitState initState;
        StateObservable stateObservable = stateHolder;
        // State is read under stateHolder's own monitor, separate from the class lock that guards
        // the ids.
        synchronized (stateObservable) {
            initState = stateObservable.state;
        }
        return initState;
    }

    public static synchronized String getVaid() {
        synchronized (IdentifierManager.class) {
            // A non-empty loaded value wins. Otherwise "$vaid" from the dispatcher cache is
            // adopted only if non-empty, so the result can still be "".
            if (!StringUtils.isNullOrEmpty(vaid)) {
                return vaid;
            }
            String str = (String) AnalyticsRuntime.dispatcher.cache.get("$vaid");
            if (!StringUtils.isNullOrEmpty(str)) {
                vaid = str;
            }
            return vaid;
        }
    }

    public static synchronized String getAaid() {
        synchronized (IdentifierManager.class) {
            if (!StringUtils.isNullOrEmpty(aaid)) {
                return aaid;
            }
            String str = (String) AnalyticsRuntime.dispatcher.cache.get("$aaid");
            if (!StringUtils.isNullOrEmpty(str)) {
                aaid = str;
            }
            return aaid;
        }
    }

    public static synchronized void init(Context context) {
        synchronized (IdentifierManager.class) {
            // Only a call made while the state is NOT_INITIALIZE acts. Later calls do nothing,
            // including after a failure, because the state has already moved on.
            if (getState() == InitState.NOT_INITIALIZE) {
                // Move a legacy "mdid" preference into the key-value store
                try {
                    PrefItem prefItem = PrefItem.defaultPref;
                    String mdidData = prefItem.getString("mdid", null);
                    if (mdidData != null) {
                        // The value is copied before the old key is removed, so a failure in
                        // between leaves the original preference in place.
                        KeyValueStore.instance.edit().put("mdid.data", mdidData);
                        prefItem.remove("mdid");
                    }
                } catch (Throwable th) {
                    // Migration errors are swallowed, logged only in debug mode, and never stop
                    // initialization.
                    if (AnalyticsGlobals.isDebugMode()) {
                        Logger.logThrowable(th);
                    }
                }
                stateHolder.setState(InitState.INITIALIZING);
                // Below API 23 no lookup is attempted, and the state goes straight from
                // INITIALIZING to INITIALIZE_FAILED.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    stateHolder.setState(InitState.INITIALIZE_FAILED);
                } else {
                    MiitIdLoader.load(context, IdentifierManager::onSupplierResult);
                }
            }
        }
    }

    public static void onSupplierResult(DeviceIdInfo deviceIdInfo) {
        StateObservable stateObservable;
        InitState initState;
        // A null or unsupported result marks failure and leaves the stored ids untouched.
        if (deviceIdInfo != null && deviceIdInfo.isSupport()) {
            synchronized (IdentifierManager.class) {
                String newOaid = deviceIdInfo.getOaid();
                if (newOaid == null) {
                    newOaid = "";
                }
                oaid = newOaid;
                String newVaid = deviceIdInfo.getVaid();
                if (newVaid == null) {
                    newVaid = "";
                }
                vaid = newVaid;
                String newAaid = deviceIdInfo.getAaid();
                if (newAaid == null) {
                    newAaid = "";
                }
                aaid = newAaid;
            }
            stateObservable = stateHolder;
            initState = InitState.INITIALIZED;
        } else {
            stateObservable = stateHolder;
            initState = InitState.INITIALIZE_FAILED;
        }
        // The state changes after the class lock is released, once the ids have been written.
        stateObservable.setState(initState);
    }
}
