/*
 * Broadcast receiver that only writes a debug log line for each intent it receives; RegisterId is
 * never set here.
 */
package com.aldaza.tech.midi.smart.common.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GetJpushMessage extends BroadcastReceiver {
	public static String RegisterId = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("devuser", "jpush action by devuser ");
	}

}
