/*
 * Eagerly created singleton that answers network questions through system services reached from
 * the application context. setContext must be called before any query, or mContext is null. The
 * connectivity checks read the active network, and the SSID comes from the current Wi-Fi
 * connection.
 */
package com.aldaza.tech.midi.smart.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * 手机网络状态：是否联网，是否连着wifi，连着哪个热点
 */
public class PhoneNetManager {
	private static PhoneNetManager instance = new PhoneNetManager();
	private Context mContext;

	public static PhoneNetManager getInstance() {
		return instance;
	}

	public void setContext(Context context) {
		mContext = context.getApplicationContext();
	}

	public boolean isNetworkAvailable() {
		NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	public boolean isWifiConnected() {
		NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// Returns true only for a connected network of Wi-Fi type, so mobile data gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 当前热点的ssid，去掉系统加的引号
	 */
	public String getConnecteApSSID() {
		String ssid = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
		// Every quote is removed, so "\"home\"" becomes home.
		return ssid == null ? "" : ssid.replace("\"", "");
	}
}
