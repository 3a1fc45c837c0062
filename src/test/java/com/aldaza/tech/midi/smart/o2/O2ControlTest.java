/*
 * Opens the O2 unit's control screen from the home grid's device class or from the devices tab,
 * against a local device server. Tests check that each switch, the timer popup and the share
 * button reach that unit's state on the server. Every test starts with a fresh database and a new
 * server, and ends by closing the app's sockets, because the tests share one JVM. Two tests cover
 * refusals: the timer while no function is on, and switches without network or with the server
 * stopped.
 */
package com.aldaza.tech.midi.smart.o2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.o2.ui.ActivityO2Control;

import cn.l15.smart_home_library.db.SmartDeviceBean.SmartDeviceType;
import standin.DeviceServer;

/** The O2 unit's control screen, opened from the device lists against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class O2ControlTest {
	/**
	 * Static, so it keeps counting across the instances JUnit creates, one per test method.
	 */
	private static int tests;
	/**
	 * A unit of its own per test: a request of the test before that the stopped stand-in left
	 * unanswered still waits (up to 90 s) for its reply and would take this test's.
	 */
	private final String mac = String.format("AC:CF:23:00:08:%02X", ++tests);

	private DeviceServer server;

	@Before
	public void start() {
		// Clears the cached DAOs before App.save runs, so this test's unit goes into a new
		// database.
		O2Steps.newDatabase();
		App.pointAtThisMachine();
		server = DeviceServer.start();
	}

	@After
	public void stop() {
		server.stop();
		O2Steps.closeSockets();
	}

	/**
	 * Reads which drawable resource the view's image came from, so a switch state can be checked
	 * by its image.
	 */
	private static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static boolean shown(Activity a, String text) {
		return App.texts(a).contains(text);
	}

	@Test
	public void theDeviceClassScreenOpensTheUnitWhoseSwitchesTimerAndSharingReachIt() {
		App.save(SmartDeviceType.O2, mac, "制氧机", "");
		Activity o2 = App.openFromDeviceClass(App.launch(), 2, 0);
		// These readings appear once the unit has answered the screen's first query.
		assertTrue(App.waitFor(() -> shown(o2, "98") && shown(o2, "75") && shown(o2, "累计\n060"), 15000));

		o2.findViewById(R.id.o2_fulizi_tv).performClick();
		assertTrue(App.waitFor(() -> image(o2, R.id.o2_fulizi_tv) == R.drawable.o2_fulizi_open, 15000));
		o2.findViewById(R.id.o2_wuhua_tv).performClick();
		assertTrue(App.waitFor(() -> image(o2, R.id.o2_wuhua_tv) == R.drawable.o2_wuhua_open, 15000));
		o2.findViewById(R.id.o2_make_o2_tv).performClick();
		assertTrue(App.waitFor(() -> image(o2, R.id.o2_make_o2_tv) == R.drawable.o2_make_o2_open, 15000));
		o2.findViewById(R.id.o2_open_close_iv).performClick();
		assertTrue(App.waitFor(() -> image(o2, R.id.o2_open_close_iv) == R.drawable.o2_share_close, 15000));

		o2.findViewById(R.id.o2_timer_ll).performClick();
		// The popup is found through the application's shadow, as it is not part of the activity's
		// views.
		PopupWindow timer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		timer.getContentView().findViewById(R.id.popup_air_timer_select_2_tv).performClick();
		assertTrue(App.waitFor(() -> shown(o2, "2小时"), 15000));
		// Each switch tapped once leaves its op value at 1, op4 holds 3 after the timer entry
		// tapped above, and shared stays 0.
		assertEquals(1, server.state(mac).get("op1"));
		assertEquals(1, server.state(mac).get("op2"));
		assertEquals(1, server.state(mac).get("op3"));
		assertEquals(3, server.state(mac).get("op4"));
		assertEquals(0, server.state(mac).get("shared"));
	}

	@Test
	public void theDevicesTabOpensTheUnitOfItsOwnRow() {
		App.save(SmartDeviceType.PLUG, "AC:CF:23:00:00:01", "插座", "");
		App.save(SmartDeviceType.O2, mac, "制氧机", "");
		Activity o2 = App.openFromDevicesTab(App.launch(), 1);
		assertTrue(o2 instanceof ActivityO2Control);
		assertTrue(App.waitFor(() -> shown(o2, "98"), 15000));
		o2.findViewById(R.id.o2_make_o2_tv).performClick();
		assertTrue(App.waitFor(() -> image(o2, R.id.o2_make_o2_tv) == R.drawable.o2_make_o2_open, 15000));
		assertEquals(1, server.state(mac).get("op3"));
	}

	@Test
	public void theTimerWantsAFunctionOnAndASwitchWithoutNetworkSaysSo() {
		App.save(SmartDeviceType.O2, mac, "制氧机", "");
		Activity o2 = App.openFromDeviceClass(App.launch(), 2, 0);
		assertTrue(App.waitFor(() -> shown(o2, "98"), 15000));
		o2.findViewById(R.id.o2_timer_ll).performClick();
		// With no function switched on, the timer is refused with a toast and no popup opens.
		assertEquals("无功能开启", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		// Without network the switch stops before sending: its image stays closed and the server
		// never records op1.
		O2Steps.network(false);
		o2.findViewById(R.id.o2_fulizi_tv).performClick();
		assertEquals(o2.getString(R.string.net_not_connect), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.o2_fulizi_close, image(o2, R.id.o2_fulizi_tv));
		assertNull(server.state(mac).get("op1"));
	}

	@Test
	public void withTheStandInStoppedASwitchEndsInTheSlowNetworkNotice() {
		App.save(SmartDeviceType.O2, mac, "制氧机", "");
		Activity o2 = App.openFromDeviceClass(App.launch(), 2, 0);
		assertTrue(App.waitFor(() -> shown(o2, "98"), 15000));
		// Stopped after the first reading, so the next request gets no answer.
		server.stop();
		o2.findViewById(R.id.o2_wuhua_tv).performClick();
		String slow = o2.getString(R.string.net_very_slow);
		// The long wait covers the time a request waits for its reply before the slow-network
		// notice appears.
		assertTrue(App.waitFor(() -> slow.equals(ShadowToast.getTextOfLatestToast()), 150000));
		assertEquals(R.drawable.o2_wuhua_close, image(o2, R.id.o2_wuhua_tv));
	}
}
