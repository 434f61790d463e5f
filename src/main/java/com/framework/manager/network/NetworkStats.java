/*
 * Wraps one NetworkInfo snapshot and classifies it as Wi-Fi, 2G to 5G, or unknown. getNetworkType
 * maps the connection type and, for mobile links, the subtype through getMobileNetworkClass. The
 * name lookup and the Wi-Fi and mobile checks build on that result together with
 * isConnectedOrConnecting. NetworkStatusManager creates the instance and refreshes it through
 * setNetworkInfo, which also resets the cached reachability read by isReachable.
 */
package com.framework.manager.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.framework.utils.AH;
import com.framework.utils.RefInvoker;

import timber.log.Timber;

/**
 * 网络状态对象
 *
 */
public class NetworkStats {

	/**
	 * Protected, so only code in this package, such as NetworkStatusManager, builds instances;
	 * info may be null.
	 */
	protected NetworkStats(NetworkInfo info) {
		mActiveNetworkInfo = info;
	}
	
	/**
	 * Null when there is no active network; then getNetworkType gives UNKNOWN and the boolean
	 * checks give false.
	 */
	private NetworkInfo mActiveNetworkInfo;

	/**
	 * 网络类型wifi
	 */
	public static final int NETWORK_CLASS_WIFI = 999;
	/**
	 * wifi 字符串
	 */
	public static final String NETWORK_CLASS_WIFI_NAME = "WIFI";

	/**
	 * 未知网络类型
	 */
	public static final int NETWORK_CLASS_UNKNOWN = 0;
	/**
	 * 未知网络类型字符串
	 */
	public static final String NETWORK_CLASS_UNKNOWN_NAME = "UNKNOWN";

	/**
	 * 2g网络类型
	 */
	public static final int NETWORK_CLASS_2G = 1;

	/**
	 * 2g网络类型字符串
	 */
	public static final String NETWORK_CLASS_2G_NAME = "2G";

	/**
	 * 3g网络类型
	 */
	public static final int NETWORK_CLASS_3G = 2;
	/**
	 * 3G网络类型字符串
	 */
	public static final String NETWORK_CLASS_3G_NAME = "3G";

	/**
	 * 4g网络类型
	 */
	public static final int NETWORK_CLASS_4G = 3;
	/**
	 * 4G网络类型字符串
	 */
	public static final String NETWORK_CLASS_4G_NAME = "4G";

	/**
	 * 5g网络类型
	 */
	public static final int NETWORK_CLASS_5G = 4;
	/**
	 * 5G网络类型字符串
	 */
	public static final String NETWORK_CLASS_5G_NAME = "5G";

	/**
	 * 网络类型id
	 * 
	 * @return
	 */
	public int getNetworkType() {
		if (mActiveNetworkInfo != null) {
			if (mActiveNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return NETWORK_CLASS_WIFI;
			} else if (mActiveNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				int type = mActiveNetworkInfo.getSubtype();
				// 子类型未知时从TelephonyManager获取,并通过反射写回NetworkInfo
				if (type == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
					try {
						TelephonyManager tm = (TelephonyManager) AH.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
						type = tm != null ? tm.getNetworkType() : type;
						// Only a known, positive subtype is written back. If the reflective write
						// throws, type already holds the TelephonyManager value and is still
						// classified; if fetching the service throws, type stays UNKNOWN.
						if (type > TelephonyManager.NETWORK_TYPE_UNKNOWN) {
							RefInvoker.setFieldValue(mActiveNetworkInfo, "mSubtype", type);
						}
					} catch (Exception e) {
						Timber.w(e);
					}
				}
				return getMobileNetworkClass(type);
			}
		}
		// Reached for null info and for connection types other than Wi-Fi and mobile, such as
		// Ethernet.
		return NETWORK_CLASS_UNKNOWN;
	}

	/**
	 * 返回网络字符串
	 * 
	 * @return
	 */
	public String getNetworkTypeName() {
		// Each call runs getNetworkType again, so a mobile link with an unknown subtype may query
		// TelephonyManager again.
		switch (getNetworkType()) {
		case NETWORK_CLASS_WIFI:
			return NETWORK_CLASS_WIFI_NAME;
		case NETWORK_CLASS_2G:
			return NETWORK_CLASS_2G_NAME;
		case NETWORK_CLASS_3G:
			return NETWORK_CLASS_3G_NAME;
		case NETWORK_CLASS_4G:
			return NETWORK_CLASS_4G_NAME;
		case NETWORK_CLASS_5G:
			return NETWORK_CLASS_5G_NAME;
		case NETWORK_CLASS_UNKNOWN:
		default:
			return NETWORK_CLASS_UNKNOWN_NAME;
		}
	}

	/**
	 * 如果网络可用，返回true
	 * 
	 * @return
	 */
	public boolean networkAvalible() {
		if (mActiveNetworkInfo != null) {
			return mActiveNetworkInfo.isConnectedOrConnecting();
		}
		return false;
	}
	
	/**
	 * 是否wifi
	 * @return
	 */
	public boolean checkIsWifi() {
		if (mActiveNetworkInfo != null) {
			// Wi-Fi counts only while connected or connecting; a disconnected Wi-Fi NetworkInfo
			// gives false.
			return getNetworkType() == NetworkStats.NETWORK_CLASS_WIFI && mActiveNetworkInfo.isConnectedOrConnecting();
		}
		return false;
	}

	/**
	 * wifi网路返回false,运营商网络返回true
	 * 
	 * @return
	 */
	public boolean networkMobile() {
		// Any connected or connecting type other than Wi-Fi counts as mobile, including types that
		// getNetworkType reports as UNKNOWN; null info gives false.
		return getNetworkType() != NETWORK_CLASS_WIFI && mActiveNetworkInfo != null && mActiveNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Cached reachability: -1 means not checked yet, 1 means reachable, 0 means not reachable.
	 */
	private int mReachable;

	private boolean isReachable() {
		if (mReachable == -1) {
			// The socket probe runs once per setNetworkInfo reset; later calls return the cached
			// answer.
			mReachable = NetworkStatusManager.checkReachable() ? 1 : 0;
		}
		return mReachable == 1;
	}

	protected void setNetworkInfo(NetworkInfo info) {
		// Resetting the cache makes the next isReachable call probe again for the new network.
		mReachable = -1;
		mActiveNetworkInfo = info;
	}

	/**
	 * Example: NETWORK_TYPE_HSPAP maps to NETWORK_CLASS_3G (2), and NETWORK_TYPE_NR maps to
	 * NETWORK_CLASS_5G (4).
	 */
	private static int getMobileNetworkClass(int networkType) {
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_EDGE:// 2G
		case TelephonyManager.NETWORK_TYPE_GPRS:// 2G
		case TelephonyManager.NETWORK_TYPE_CDMA:// 2G
		case TelephonyManager.NETWORK_TYPE_1xRTT:// 2G
		case TelephonyManager.NETWORK_TYPE_IDEN:// 2G
		case TelephonyManager.NETWORK_TYPE_GSM:// 2G
			return NETWORK_CLASS_2G;
		case TelephonyManager.NETWORK_TYPE_UMTS:// 3G
		case TelephonyManager.NETWORK_TYPE_EVDO_0:// 3G
		case TelephonyManager.NETWORK_TYPE_EVDO_A:// 3G
		case TelephonyManager.NETWORK_TYPE_HSDPA:// 3G
		case TelephonyManager.NETWORK_TYPE_HSUPA:// 3G
		case TelephonyManager.NETWORK_TYPE_HSPA:// 3G
		case TelephonyManager.NETWORK_TYPE_EVDO_B:// 3G
		case TelephonyManager.NETWORK_TYPE_EHRPD:// 3G
		case TelephonyManager.NETWORK_TYPE_HSPAP:// 3G
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:// 3G
			return NETWORK_CLASS_3G;
		case TelephonyManager.NETWORK_TYPE_LTE:// 4G
			return NETWORK_CLASS_4G;
		case TelephonyManager.NETWORK_TYPE_NR:// 5G
			return NETWORK_CLASS_5G;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:// UNKNOWN
			return NETWORK_CLASS_UNKNOWN;
		// 其他未列出的类型不属于未知网络,按4G处理
		default:
			return NETWORK_CLASS_4G;
		}
	}
}
