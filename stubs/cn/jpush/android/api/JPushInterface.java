package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.security.MessageDigest;

/**
 * Stand-in for the JPush push SDK's entry point. There is no push service: init only
 * "registers" the app, giving it a registration id made from its package name (SHA-1, first
 * 8 bytes in hex). Before init the id is empty.
 */
public class JPushInterface {

	private static final String TAG = "JPush";

	private static boolean sDebug;
	private static volatile String sRegistrationId = "";

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	public static void init(Context context) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(context.getPackageName().getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				sb.append(String.format("%02x", hash[i]));
			}
			sRegistrationId = sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (sDebug) {
			Log.d(TAG, "registered, id " + sRegistrationId);
		}
	}

	public static String getRegistrationID(Context context) {
		return sRegistrationId;
	}
}
