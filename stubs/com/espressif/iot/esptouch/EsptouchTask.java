package com.espressif.iot.esptouch;

import android.content.Context;

/**
 * Stand-in for the Espressif Esptouch library's provisioning task. No radio is used: a run
 * succeeds with the device that a device stand-in announced through setFoundDevice, else it
 * waits TIMEOUT_MS and reports that no device answered.
 */
public class EsptouchTask implements IEsptouchTask {

	public static final long TIMEOUT_MS = 3000;

	private static volatile String sFoundBssid;
	private volatile boolean mInterrupted;

	/** A device stand-in calls this with its MAC (12 hex digits), or null to leave. */
	public static void setFoundDevice(String bssid) {
		sFoundBssid = bssid;
	}

	public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
	}

	@Override
	public IEsptouchResult executeForResult() {
		final String bssid = sFoundBssid;
		if (bssid == null) {
			try {
				Thread.sleep(TIMEOUT_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return new IEsptouchResult() {
			@Override
			public boolean isSuc() {
				return bssid != null;
			}

			@Override
			public boolean isCancelled() {
				return mInterrupted;
			}

			@Override
			public String getBssid() {
				return bssid;
			}
		};
	}

	@Override
	public void interrupt() {
		mInterrupted = true;
	}
}
