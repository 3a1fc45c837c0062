package com.espressif.iot.esptouch;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Stand-in for the Espressif Esptouch library's Wi-Fi helper: reads the phone's Wi-Fi state
 * through WifiManager.
 */
public class EspWifiAdminSimple {

	private final Context mContext;

	public EspWifiAdminSimple(Context context) {
		mContext = context;
	}

	/** The BSSID of the access point the phone is connected to, or null when none. */
	public String getWifiConnectedBssid() {
		WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		return info != null ? info.getBSSID() : null;
	}
}
