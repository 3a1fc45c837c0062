package com.aldaza.tech.midi.smart.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.net.SystemCenter;

import cn.l15.smart_home_library.db.SmartDeviceBean.SmartDeviceType;
import standin.DeviceServer;

/**
 * The task's one wait for a real timeout (~90 s), in a class of its own so that the requests it
 * leaves unanswered cannot answer into another test.
 */
@RunWith(RobolectricTestRunner.class)
public class PlugTimeoutTest {
	private DeviceServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
		SystemCenter.getInstance().close();
	}

	@Test
	public void withoutTheStandInSwitchingEndsInTheScreensTimeoutNotice() {
		App.pointAtThisMachine();
		server = DeviceServer.start();
		App.save(SmartDeviceType.PLUG, "ac:cf:23:00:01:00", "客厅插座", "");
		Activity plug = PlugTest.openPlug(App.launch());
		server.stop();
		server = null;

		plug.findViewById(R.id.plug_ctrl_open_btn).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(App.waitFor(() -> "网络很慢，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 120000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The failed request leaves the shown power unchanged.
		assertEquals(R.drawable.circle_btn_close_on, PlugTest.image(plug, R.id.plug_ctrl_close_btn));
	}
}
