package com.aldaza.tech.midi.smart.wallswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;

public class WallSwitchTimeoutTest extends WallSwitchBase {
	/** With the stand-in gone a channel tap waits out its resends (about 90 s), then the notice shows. */
	@Test
	public void aChannelTapWithoutTheDeviceEndsInTheSlowNetworkNotice() {
		saveSwitch("");
		Activity node = openNode(openFromDevicesTab(App.launch()));
		server.stop();
		ShadowToast.reset();
		node.findViewById(R.id.wallswitch_plug1).performClick();
		assertTrue(App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 120000));
		assertEquals("网络很慢，请稍后再试", ShadowToast.getTextOfLatestToast());
	}
}
