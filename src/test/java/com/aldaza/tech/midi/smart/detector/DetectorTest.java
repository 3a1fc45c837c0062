/*
 * Checks the detector screen against the DeviceServer. Each test saves a fresh detector MAC
 * (06:0n), opens the screen from home cell 1 or the devices tab, and compares the shown text with
 * the server's state. One test rewrites the state and presses the title's refresh to see how
 * readings are scaled and levelled; another turns the network off and checks the notice.
 */
package com.aldaza.tech.midi.smart.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.detector.ui.ActivityDetector;
import com.aldaza.tech.midi.smart.net.SystemCenter;

import cn.l15.smart_home_library.db.DBSmartDeviceUtils;
import cn.l15.smart_home_library.db.SmartDeviceBean.SmartDeviceType;
import standin.DeviceServer;

/** The detector screen, from the device class screen and from the devices tab. */
@RunWith(RobolectricTestRunner.class)
public class DetectorTest {
	private static int count;
	/** A new device for each test (lower case, as the app writes a found device's MAC). */
	private final String mac = "ac:cf:23:00:06:0" + count++;
	private DeviceServer server;

	@Before
	public void start() {
		App.pointAtThisMachine();
		server = DeviceServer.start();
		DBSmartDeviceUtils.mSmartDeviceDao = null; // this test's database, as App.launch does
		App.save(SmartDeviceType.DETECTOR, mac, "检测仪", "");
	}

	@After
	public void stop() {
		server.stop();
		SystemCenter.getInstance().close();
	}

	private static void until(BooleanSupplier cond) {
		assertTrue(App.waitFor(cond, 15000));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Activity openFromDeviceClass() {
		// Opens home grid cell 3 is for the purifier; here cell 1 leads to the detector. The PM2.5
		// reading of 35 marks the screen as loaded.
		Activity detector = App.openFromDeviceClass(App.launch(), 1, 0);
		assertTrue(detector instanceof ActivityDetector);
		until(() -> "35".equals(text(detector, R.id.detector_pm25_tv)));
		return detector;
	}

	@Test
	public void theScreenFromTheDeviceClassReadsTheSensorValuesSetsTheClockAndRefreshes() {
		Activity detector = openFromDeviceClass();
		assertEquals("优", text(detector, R.id.detector_level_tv));
		assertEquals("0.1", text(detector, R.id.detector_voc_tv));
		assertEquals("23.5", text(detector, R.id.detector_wendu_tv));
		assertEquals("45", text(detector, R.id.detector_shidu_tv));
		assertEquals("北京", text(detector, R.id.pm25_location_tv));
		assertTrue(App.texts(detector).contains("检测仪"));
		// Opening the screen also sets the device clock, which gives the server's state a clock
		// key.
		until(() -> server.state(mac).containsKey("clock"));

		Map<String, Object> s = server.state(mac);
		s.put("pm25", 120); // above 100: shown as polluted whatever level the device reports
		s.put("level", 1);
		s.put("voc", 125);
		// Traced through the asserts below: voc 125 shows as 1.25 and temp -50 as -5.0, so voc is
		// divided by 100 and temp by 10; the initial 0.1 and 23.5 follow the same scale.
		s.put("temp", -50);
		s.put("humidity", 60);
		detector.findViewById(R.id.pm2_5_title).findViewById(R.id.title_right_btn).performClick();
		until(() -> "120".equals(text(detector, R.id.detector_pm25_tv)));
		assertEquals("污染", text(detector, R.id.detector_level_tv));
		assertEquals("1.25", text(detector, R.id.detector_voc_tv));
		assertEquals("-5.0", text(detector, R.id.detector_wendu_tv));
		assertEquals("60", text(detector, R.id.detector_shidu_tv));
	}

	@Test
	public void theScreenFromTheDevicesTabShowsTheValuesTheDeviceReports() {
		Activity main = App.launch();
		// Opening the devices tab starts its online query, which creates the server's state for
		// the MAC.
		App.tab(main, 1);
		until(() -> server.state(mac) != null); // the tab's online query
		// Set after the state exists and before the screen opens, so the screen's first read shows
		// pm25 80 and level 5.
		server.state(mac).put("pm25", 80);
		server.state(mac).put("level", 5);
		Activity detector = App.openFromDevicesTab(main, 0);
		assertTrue(detector instanceof ActivityDetector);
		until(() -> "80".equals(text(detector, R.id.detector_pm25_tv)));
		assertEquals("良", text(detector, R.id.detector_level_tv));
		assertTrue(App.texts(detector).contains("检测仪"));
	}

	@Test
	public void withoutANetworkTheRefreshShowsTheNetworkNotice() {
		Activity detector = openFromDeviceClass();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Clears the toast left from opening, so the assert sees only the refresh's notice.
		ShadowToast.reset();
		detector.findViewById(R.id.pm2_5_title).findViewById(R.id.title_right_btn).performClick();
		// The notice is shown during the click itself, with no wait.
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
	}
}
