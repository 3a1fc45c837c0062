package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng update service: there is no update server, so a check always finds
 * no new version and shows nothing.
 */
public class UmengUpdateAgent {

	private static boolean sUpdateOnlyWifi = true;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sUpdateOnlyWifi = onlyWifi;
	}

	public static void update(Context context) {
		Log.d("UmengUpdate", "no update for " + context.getPackageName() + (sUpdateOnlyWifi ? " (wifi only)" : ""));
	}
}
