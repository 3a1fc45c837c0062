package com.aldaza.tech.midi.smart.wallswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.net.SystemCenterTest;
import com.aldaza.tech.midi.smart.wallswitch.entity.SmartWallSwitch;

public class WallSwitchPasswordTest extends WallSwitchBase {
	/**
	 * The password-error reply (0x19) answers any request of the same MAC, whatever its case: the
	 * device was saved with an upper-case MAC and the reply carries its bytes.
	 */
	@Test
	public void aRefusedPasswordEndsTheRequestAtOnce() {
		saveSwitch("123456");
		App.tab(App.launch(), 1);
		assertTrue(App.waitFor(() -> !FragmentDeviceList.mSmartDeviceList.isEmpty()
				&& ((SmartWallSwitch) FragmentDeviceList.mSmartDeviceList.get(0)).isOnline(), 15000));
		server.state(GW).put("pwd", "654321"); // the device's password was changed elsewhere

		SystemCenterTest.Result open = new SystemCenterTest.Result();
		SystemCenter.getInstance().openWallSwitch(FragmentDeviceList.mSmartDeviceList.get(0), 0, open);
		assertTrue(App.waitFor(() -> open.what != null, 15000));
		assertEquals("ackerror", open.what);
		assertEquals(null, server.state(GW).get("power"));
	}
}
