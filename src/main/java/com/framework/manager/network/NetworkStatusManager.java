/*
 * Tracks the current network and notifies registered listeners when it changes. getCurrentNetwork
 * reads the active NetworkInfo from ConnectivityManager on every call. It creates a single
 * NetworkStats once and updates it afterwards, so all callers share the same object.
 * onNetworkChanged refreshes that object and passes it to each NetworkChange listener.
 * checkReachable probes two fixed hosts by opening TCP connections with a short timeout.
 */
package com.framework.manager.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.StrictMode;

import com.framework.utils.AH;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 网络跟踪管理器
 */
public class NetworkStatusManager {
	private static NetworkStats mCurrentNetwork;
	/**
	 * Listeners are kept in registration order; addNetworkChangeListener skips any listener
	 * already present.
	 */
	private static List<NetworkChange> mListeners = new ArrayList<NetworkChange>();

	/**
	 * Connect timeout in milliseconds for each probe, so checkReachable can block for about two
	 * seconds when both hosts fail.
	 */
	private static int mConnectTimeout = 1000;
	private static NetworkTestHost mFirstHost = new NetworkTestHost("wwww.baidu.com", 80);
	private static NetworkTestHost mSecondHost = new NetworkTestHost("www.host-check.example", 80);

	private static void setThreadPolicy() {
		// The StrictMode policies are replaced, with permitAll on the thread policy, only when
		// called on the main thread, so the blocking socket connect there is not flagged as
		// network-on-main-thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		}
	}

	/**
	 * 是否wifi连接
	 * 
	 * @return
	 */
	public static boolean checkIsWifi() {
		return getCurrentNetwork().checkIsWifi();
	}

	public static boolean checkIsAvalible() {
		return getCurrentNetwork().networkAvalible();
	}

	/**
	 * 返回当前网络
	 * 
	 * @return 网络信息
	 */
	private static NetworkInfo getNetworkInfo() {
		Object service = AH.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		ConnectivityManager mgr = (ConnectivityManager) service;
		if (mgr != null) {
			try {
				// Exceptions from the system call are logged and treated as no network, returning
				// null.
				return mgr.getActiveNetworkInfo();
			} catch (Exception e) {
				Timber.e(e);
			}
		}
		return null;
	}

	/**
	 * 网络发生改变时通知所有监听者
	 */
	public static void onNetworkChanged() {
		getCurrentNetwork();
		// Iterating over an array copy lets a listener add or remove listeners inside change
		// without a ConcurrentModificationException.
		NetworkChange[] listeners = mListeners.toArray(new NetworkChange[mListeners.size()]);
		for (NetworkChange l : listeners) {
			l.change(mCurrentNetwork);
		}
		Timber.d("onNetworkChanged: current net type=" + mCurrentNetwork.getNetworkTypeName());
	}

	public static NetworkStats getCurrentNetwork() {
		NetworkInfo info = getNetworkInfo();
		if (mCurrentNetwork == null) {
			mCurrentNetwork = new NetworkStats(info);
		} else {
			mCurrentNetwork.setNetworkInfo(info);
		}
		return mCurrentNetwork;
	}

	public synchronized static boolean checkReachable() {
		setThreadPolicy();
		// The second host is tried only when the first is unreachable; synchronized keeps
		// concurrent probes from running at the same time.
		return checkReachable(mFirstHost) || checkReachable(mSecondHost);
	}

	private static boolean checkReachable(NetworkTestHost host) {
		if (host != null) {
			Socket client = null;
			boolean reachable = false;
			try {
				client = new Socket();
				// connect either completes within mConnectTimeout or throws, so reachable becomes
				// true only after a finished TCP handshake.
				client.connect(host.Address(), mConnectTimeout);
				reachable = true;
			} catch (Exception e) {
				// 连接失败视为不可达
			} finally {
				if (client != null) {
					try {
						client.close();
					} catch (Exception e) {
						Timber.d("Error while closing socket.", e);
					}
				}
			}
			return reachable;
		} else {
			return false;
		}
	}

	public static void addNetworkChangeListener(NetworkChange listener) {
		// contains uses equals, so a listener equal to one already registered is not added again.
		if (mListeners.contains(listener)) {
			return;
		}
		mListeners.add(listener);
	}

	public static void removeNetworkChangeListener(NetworkChange listener) {
		if (listener == null) {
			return;
		}
		mListeners.remove(listener);
	}

	/**
	 * 网络切换事件接口
	 * 
	 */
	public interface NetworkChange {

		/**
		 * 网络切换时触发的方法
		 * 
		 * @param stats
		 *            网络信息
		 */
		void change(NetworkStats stats);
	}
}
