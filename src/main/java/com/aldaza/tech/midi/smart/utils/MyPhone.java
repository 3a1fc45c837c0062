/*
 * Static helpers for device facts: SDK level, screen size, local IPv4 and broadcast address, Wi-Fi
 * MAC, app version name, and whether a platform field exists. Screen size and the parsed MAC bytes
 * are kept in public static fields that other code reads after getPhoneSize or setPhoneMac has
 * filled them. getPhoneBroadcastIP depends on getPhoneIP, so it yields null whenever no matching
 * local address is found.
 */
package com.aldaza.tech.midi.smart.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.aldaza.tech.midi.smart.app.AppContext;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MyPhone {
	
	public final static int SDK_2_3_3 = 10;
	public final static int SDK_4_0 = 14;
	
	public static int DisplayWidth;
	public static int DisplayHeight;
	/**
	 * Filled by setPhoneMac; stays all zero until then.
	 */
	public static byte[] PhoneMac = new byte[6];
	
	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * Keeps everything up to and including the last dot of the local address and appends 255; a
	 * null local address is logged and returned as null.
	 */
	public static String getPhoneBroadcastIP() {
		String localIP = getPhoneIP();
		if(localIP != null)
		{
			localIP = localIP.substring(0,localIP.lastIndexOf(".",localIP.length())+1) + "255";
		}
		else {
			MyRecord.RecordError("\u624b\u673aIP\u5730\u5740\u4e3a\u7a7a. <=== MyPhone line 47", null);
		}
		return localIP;
	}
	
	/**
	 * Scans every interface's addresses, skips loopback, and returns the first whose text starts
	 * with "192"; other addresses are dropped, so the result is null when none match or the lookup
	 * throws.
	 */
	public static String getPhoneIP() {
		String localIP = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						localIP = inetAddress.getHostAddress().toString();
						if( localIP.startsWith("192") ) {
							return localIP;
						} else {
							localIP = null;
						}
					}
				}
			}
		} catch (SocketException ex) {
			MyRecord.RecordError("\u83b7\u53d6\u624b\u673aIP\u5730\u5740\u5f02\u5e38. <=== MyPhone line 81" + ex.toString(), null);
		}
		return localIP;
	}
	
	/**
	 * Returns an empty string when the package lookup fails.
	 */
	public static String getAppVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		String ver = "";
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pi != null) {
			ver = pi.versionName;
		}
		return ver;
	}
	
	/**
	 * Each colon-separated part is read as hex into PhoneMac in order, so "ff" becomes (byte) 255,
	 * stored as -1; parsing stops at the first empty part, and a null input leaves the array
	 * unchanged.
	 */
	public static void setPhoneMac(String macStr) {
		if (macStr != null) {
			String[] strs = macStr.split(":");
			for(int i=0; i<strs.length; ++i) {
				if (strs[i].length() > 0) {
					PhoneMac[i] = (byte) Integer.parseInt(strs[i], 16);
				} else {
					break;
				}
			}
		}
	}
	
	/**
	 * Must run before DisplayWidth and DisplayHeight are read, since nothing else sets them.
	 */
	public static void getPhoneSize(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		DisplayWidth = displayMetrics.widthPixels;
		DisplayHeight = displayMetrics.heightPixels;
		MyRecord.RecordDebug("Phone screen width:" + Integer.toString(DisplayWidth), null);
		MyRecord.RecordDebug("Phone screen height:"+ Integer.toString(DisplayHeight), null);
	}

	public static String getWIFIMac() {
		WifiManager wifi = (WifiManager) AppContext.getAppContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress() == null ? "00:00:00:00:00:00" : info
				.getMacAddress();
	}
	
	/**
	 * Returns true only when WifiConfiguration declares a field named mWifiApProfile, found
	 * through reflection.
	 */
	public static boolean isHtcPhone() {
		boolean isHtc = false;
		try {
			Field field = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
			
			isHtc = (field != null);
			
		} catch (NoSuchFieldException e) {
			isHtc = false;
		}
		
		return isHtc;
	}
}
