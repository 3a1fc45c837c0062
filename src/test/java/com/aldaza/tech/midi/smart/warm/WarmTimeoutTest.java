package com.aldaza.tech.midi.smart.warm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.warm.ui.Activity_warm;

import cn.l15.smart_home_library.db.SmartDeviceBean.SmartDeviceType;
import standin.DeviceServer;

/** The heater's screens with the stand-in gone: the requests end in the screens' own timeouts (about 90 s). */
@RunWith(RobolectricTestRunner.class)
public class WarmTimeoutTest {
	DeviceServer server;

	@After
	public void stop() {
		server.stop();
		SystemCenter.getInstance().close();
	}

	@Test
	public void withTheStandInStoppedThePowerAndSetupRequestsTimeOut() {
		App.pointAtThisMachine();
		server = DeviceServer.start();
		App.save(SmartDeviceType.WARM, "ac:cf:23:00:00:31", "取暖器", "");
		Activity warm = WarmScreenTest.openHeater(App.launch());
		WarmScreenTest.power(warm, true);
		warm.findViewById(R.id.warm_setup_iv).performClick();
		Activity setup = App.next(warm);
		// Stopped only after both screens are open, so their own first queries were already
		// answered.
		server.stop();

		warm.findViewById(R.id.warm_open_close_iv).performClick();
		// Each dialog is taken right after its click, because the next click replaces the latest
		// dialog.
		Dialog powerWait = ShadowDialog.getLatestDialog();
		setup.findViewById(R.id.warm_setup_ok).performClick();
		Dialog setupWait = ShadowDialog.getLatestDialog();
		assertTrue(powerWait.isShowing() && setupWait.isShowing() && powerWait != setupWait);
		// The 150 s wait leaves room over the screens' roughly 90 s timeouts.
		assertTrue(App.waitFor(() -> !powerWait.isShowing() && !setupWait.isShowing(), 150000));
		assertEquals("网络很慢，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(setup.isFinishing());
		// The power request got no reply, so the heater still counts as on and the screen stays
		// blue.
		assertTrue(Activity_warm.mWarm.isOn());
		assertEquals(WarmScreenTest.BLUE, WarmScreenTest.background(warm));
	}
}
