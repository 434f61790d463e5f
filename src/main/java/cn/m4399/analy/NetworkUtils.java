/*
 * Static network helpers. getNetworkType classifies the connection as WIFI, 2G, 3G, 4G, 5G,
 * "unconnected" or empty. It caches the answer in networkType and recomputes it at most once every
 * 60 seconds, under a lock on networkTypeThrottle. isNetworkAvailable reports whether any network
 * is active, using the API that fits the SDK level. Both methods swallow failures and fall back to
 * "unconnected" or false.
 */
package cn.m4399.analy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

public abstract class NetworkUtils {

    public static volatile boolean hasNetwork = false;
    public static final TimestampHolder connectivityThrottle = new TimestampHolder(1000L);
    /**
     * The last computed type, returned unchanged until the interval has passed; it is volatile so
     * every thread sees the latest write.
     */
    public static volatile String networkType = "";

    // 60秒以内不再查询网络类型，避免频繁地耗费系统性能
    public static final TimestampHolder networkTypeThrottle = new TimestampHolder(60000L);

    public static String getNetworkType(Context context) {
        // 一分钟查询一次网络类型就足够了
        boolean checkIntervalElapsed;
        // Checking and stamping the time inside one lock means only one caller per interval runs
        // detection. Other callers get the cached value, which may still be the old one while that
        // detection is running.
        synchronized (networkTypeThrottle) {
            long now = SystemClock.elapsedRealtime();
            // elapsedRealtime ignores wall-clock changes. For example, a last check at 10000 and
            // now at 65000 gives 55000, which is below 60000, so the cached type is returned.
            long sinceLastCheck = now - networkTypeThrottle.value;

            long checkIntervalMillis = 60000L;

            checkIntervalElapsed =
                    sinceLastCheck >= checkIntervalMillis;
            if (checkIntervalElapsed) {
                networkTypeThrottle.value = now;
            }
        }
        if (!checkIntervalElapsed) {

            return networkType;
        }
        // A null context clears the cache to empty. The timestamp has already moved, so the empty
        // value is returned for the next minute.
        if (null == context) {
            networkType = "";

            return networkType;
        }

        // Stays the result when there is no available active network or no connectivity service.
        String detectedType = "unconnected";
        try {
            // 请注意，如果manifest中没有申请ACCESS_NETWORK_STATE权限的话，那么这里会抛出SecurityException异常
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo.State state;
                    // Wi-Fi takes priority whenever it is connected or connecting, even if mobile
                    // data is also up.
                    if (null != wifiInfo && null != (state = wifiInfo.getState())
                            && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                        detectedType = "WIFI";
                    } else {
                        // If neither Wi-Fi nor mobile is connected or connecting, for example on
                        // another transport, the result stays "unconnected".
                        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        if (null != mobNetInfo && null != mobNetInfo.getState()
                                && (mobNetInfo.getState() == NetworkInfo.State.CONNECTED
                                || mobNetInfo.getState() == NetworkInfo.State.CONNECTING)) {
                            // The subtype maps to a generation; for example, NETWORK_TYPE_LTE
                            // gives "4G" and NETWORK_TYPE_HSPA gives "3G".
                            switch (mobNetInfo.getSubtype()) {
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                    detectedType = "2G";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    detectedType = "3G";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    detectedType = "4G";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_NR:
                                    detectedType = "5G";
                                    break;
                                default: {
                                    // 中国移动 联通 电信 三种3G制式
                                    String subTypeName = mobNetInfo.getSubtypeName();
                                    // Unknown subtypes fall back to the subtype name, compared
                                    // ignoring case, so "wcdma" gives "3G". Any other name gives
                                    // an empty type, and a null name throws and ends up as
                                    // "unconnected".
                                    if (subTypeName.equalsIgnoreCase("TD-SCDMA") || subTypeName
                                            .equalsIgnoreCase("WCDMA") || subTypeName
                                            .equalsIgnoreCase("CDMA2000")) {
                                        detectedType = "3G";
                                    } else {
                                        detectedType = "";
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (final Throwable e) {
            // Any throwable raised during the lookups is reported as "unconnected".
            detectedType = "unconnected";
        }
        networkType = detectedType;
        return networkType;
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            // A null context or a missing service throws here, is caught, and gives false.
            ConnectivityManager cMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // On Android 6.0 and later, any active network counts as available. Older versions
            // also require isAvailable on the active network info.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                @SuppressWarnings("ConstantConditions")
                Network nw = cMgr.getActiveNetwork();
                // null为没有连接任何网络
                if (nw == null) {
                    return false;
                } else {
                    return true;
                }
            } else {
                @SuppressWarnings("deprecation")
                NetworkInfo activeInfo = cMgr.getActiveNetworkInfo();
                if (activeInfo == null) {
                    return false;
                } else {
                    // 是否可以获得网络
                    return activeInfo.isAvailable();
                }
            }
        } catch (Throwable ignored) {
            return false;
        }
    }
}
