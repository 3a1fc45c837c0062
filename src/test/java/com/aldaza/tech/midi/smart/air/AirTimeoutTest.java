/*
 * Opens the air screen, stops the DeviceServer and taps power. It then waits up to 120 s for the
 * app's own request timeout to show its toast, and checks that the level text still reads off.
 */
package com.aldaza.tech.midi.smart.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.net.SystemCenter;

import cn.l15.smart_home_library.db.SmartDeviceBean.SmartDeviceType;
import standin.DeviceServer;

/** The one real timeout (~90 s), in a JVM of its own: with the stand-in stopped, a tap ends in the screen's notice. */
@RunWith(RobolectricTestRunner.class)
public class AirTimeoutTest {
	private DeviceServer server;

	@After
	public void stop() {
		server.stop();
		SystemCenter.getInstance().close();
	}

	@Test
	public void withTheStandInStoppedThePowerButtonEndsInTheScreensTimeoutNotice() {
		App.pointAtThisMachine();
		server = DeviceServer.start();
		// The MAC ends in 99, apart from AirTest's 07:0n devices.
		App.save(SmartDeviceType.AIR, "ac:cf:23:00:07:99", "净化器", "");
		Activity air = AirTest.openAir();
		server.stop();
		// Clears earlier toasts, so the wait below sees only the toast from this tap.
		ShadowToast.reset();
		air.findViewById(R.id.air_open_close_share_iv).performClick();
		assertTrue(App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 120000));
		assertEquals("网络很慢，请稍后再试", ShadowToast.getTextOfLatestToast());
		// The level is unchanged, since no reply ever arrived.
		assertEquals("关", AirTest.text(air, R.id.air_level_tv));
	}
}
