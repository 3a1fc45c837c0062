package com.example.smartlinklib;

import android.content.Context;

/**
 * Stand-in for the HF SmartLink library, which sends a Wi-Fi's name and password to HF modules
 * waiting for configuration. No radio is used: a run reports the module that a device stand-in
 * announced through setFoundModule, else after TIMEOUT_MS it reports a time-out. Callbacks come
 * on a worker thread; after StopConnection none comes.
 */
public class SmartLinkManipulator {

	public static final long TIMEOUT_MS = 3000;

	public interface ConnectCallBack {
		void onConnectTimeOut();

		void onConnect(ModuleInfo mi);

		void onConnectOk();
	}

	private static SmartLinkManipulator sInstance;
	private static volatile ModuleInfo sFoundModule;

	private String mSsid;
	private String mPassword;
	private Thread mThread;

	/** A device stand-in calls this with its MAC (12 hex digits) and IP, or null, null to leave. */
	public static void setFoundModule(String mac, String ip) {
		sFoundModule = mac != null ? new ModuleInfo(mac, ip) : null;
	}

	public static synchronized SmartLinkManipulator getInstence(Context context) {
		if (sInstance == null) {
			sInstance = new SmartLinkManipulator();
		}
		return sInstance;
	}

	public void setConnection(String ssid, String password) {
		mSsid = ssid;
		mPassword = password;
	}

	public synchronized void Startconnection(final ConnectCallBack callback) {
		StopConnection();
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				ModuleInfo module = sFoundModule;
				if (module != null) {
					callback.onConnect(module);
					callback.onConnectOk();
					return;
				}
				try {
					Thread.sleep(TIMEOUT_MS);
				} catch (InterruptedException e) {
					return;
				}
				callback.onConnectTimeOut();
			}
		}, "smartlink");
		mThread.start();
	}

	public synchronized void StopConnection() {
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}
}
