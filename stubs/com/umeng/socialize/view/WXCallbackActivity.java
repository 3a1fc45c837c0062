package com.umeng.socialize.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Umeng sharing service's WeChat callback screen. WeChat answers a share by
 * starting the app's <package>.wxapi.WXEntryActivity (which extends this); here the share
 * controller starts it in WeChat's place, and on create it reports the pending share's result
 * to the share's listener and closes (no WeChat app answers here).
 */
public class WXCallbackActivity extends Activity {

	private static Runnable sPending;

	/** Kept by the share controller: the result this screen reports when WeChat opens it. */
	public static void setPending(Runnable result) {
		sPending = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Runnable result = sPending;
		sPending = null;
		if (result != null) {
			result.run();
		}
		finish();
	}
}
