/*
 * Checks SystemCenter's plug requests against a local device server once the app has launched.
 * Each request gets its own Result, and the test waits until a callback has set it. Opening the
 * plug must answer ok, a following on/off query must decode to OPEN, and after the server stops
 * the same open must end in a timeout.
 */
package com.aldaza.tech.midi.smart.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.plug.entity.SmartPlug;

import cn.l15.smart_home_library.db.SmartDeviceBean;
import standin.DeviceServer;

/** SystemCenter, as the app starts it, against the device stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SystemCenterTest {

	/** Records which callback came, with its data. */
	public static class Result implements NetCallBack {
		/**
		 * Written by a network callback and polled from the test thread; volatile makes the write
		 * visible without locking. onOk sets data before what, so once what reads ok the bytes are
		 * already there.
		 */
		public volatile String what;
		public volatile byte[] data;

		public void onOk(byte[] d) { data = d; what = "ok"; }
		public void onTimeout() { what = "timeout"; }
		public void onNetError() { what = "neterror"; }
		public void onAckError(byte e) { what = "ackerror"; }
	}

	private DeviceServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
		SystemCenter.getInstance().close();
	}

	@Test
	public void aPlugOpensAndReportsOnThenTimesOutWithoutTheServer() {
		App.pointAtThisMachine();
		server = DeviceServer.start();
		App.launch();
		SmartPlug plug = new SmartPlug();
		plug.setMacStr("AC:CF:23:00:00:01");
		plug.setSmartType(SmartDeviceBean.SmartDeviceType.PLUG);

		Result open = new Result();
		SystemCenter.getInstance().openPlug(plug, open);
		assertTrue(App.waitFor(() -> open.what != null, 10000));
		assertEquals("ok", open.what);
		Result query = new Result();
		SystemCenter.getInstance().queryPlugOnOff(plug, query);
		// This wait is not asserted; a missing reply leaves data null for the state check below.
		App.waitFor(() -> query.what != null, 10000);
		plug.setmPowerState(query.data);
		assertEquals(SmartPlug.SSOperateState.OPEN, plug.getmOperateState());

		server.stop();
		server = null;
		Result late = new Result();
		SystemCenter.getInstance().openPlug(plug, late);
		// Allows up to two minutes for the request to give up. With nothing listening it must end
		// in timeout, not a network error.
		assertTrue(App.waitFor(() -> late.what != null, 120000));
		assertEquals("timeout", late.what);
	}
}
