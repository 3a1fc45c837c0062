/*
 * Removes the active network after the node screen opens and checks two paths. A channel tap shows
 * a not-connected toast and leaves no dialog showing. A 5-minute countdown save shows a
 * slow-network toast, keeps its screen open and stores no task0 at the device.
 */
package com.aldaza.tech.midi.smart.wallswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;

public class WallSwitchNoNetworkTest extends WallSwitchBase {
	@Test
	public void withoutANetworkTheChannelAndTaskScreensShowTheirNotice() {
		saveSwitch("");
		Activity node = openNode(openFromDevicesTab(App.launch()));
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);

		node.findViewById(R.id.wallswitch_plug1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		// getLatestDialog would return null if no dialog had been made, so one was created on the
		// way; it must not be left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		node.findViewById(R.id.wallswitch_plug1_status).performClick();
		Activity fun = App.next(node);
		fun.findViewById(R.id.wallswitch_fun_daojishi_btn).performClick();
		Activity cutdown = App.next(fun);
		cutdown.findViewById(R.id.wallswitch_daojishi_time).performClick();
		pickTime(0, 5);
		cutdown.findViewById(R.id.wallswitch_daojishi_save_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("网络很慢，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(cutdown.isFinishing());
		// task0 is channel 1's zero-based task key, and it stays unset because the save never
		// reached the device.
		assertEquals(null, server.state(NODE).get("task0"));
	}
}
