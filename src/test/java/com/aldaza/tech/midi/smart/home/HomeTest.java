/*
 * Drives the home tab end to end under Robolectric. The app is pointed at this machine, a local
 * device server and a weather server are started, and a detector is saved before launch. The test
 * then waits for the app's own location and weather lookup to fill the cached city and weather. It
 * checks that the title button starts the add-device screen, and that the detector opened through
 * the device class grid shows that city and weather. Teardown stops both servers and closes
 * SystemCenter so the next test finds its sockets free.
 */
package com.aldaza.tech.midi.smart.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.l15.smart_home_library.db.SmartDeviceBean.SmartDeviceType;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.app.AppContext;
import com.aldaza.tech.midi.smart.common.ui.ActivityAddDevice;
import com.aldaza.tech.midi.smart.detector.ui.ActivityDetector;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.external.city.weather.WeatherServer;

import standin.DeviceServer;

/** The home tab: the located city's weather, the device class grid, the add entry. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private DeviceServer server;
	private WeatherServer weather;

	@After
	public void stop() throws Exception {
		server.stop();
		weather.stop();
		SystemCenter.getInstance().close();
	}

	@Test
	public void theLocatedCitysWeatherShowsOnTheDetectorAndTheHomeEntriesOpenTheirScreens() throws Exception {
		App.pointAtThisMachine();
		server = DeviceServer.start();
		weather = WeatherServer.start(WeatherServer.DEFAULT_PORT);
		// Both statics are cleared first, so the wait below can pass only once the app has fetched
		// them again, not on values an earlier test left.
		AppContext.mCity = null;
		AppContext.mWeather = null;
		App.save(SmartDeviceType.DETECTOR, "AC:CF:23:00:00:02", "检测仪", "");
		Activity main = App.launch();
		// location stand-in (北京) -> CustomLocationListener -> CityFind -> the weather service
		assertTrue(App.waitFor(() -> AppContext.mWeather != null, 15000));
		assertEquals("北京", AppContext.mCity);
		assertEquals("晴", AppContext.mWeather);

		// Tab 0 is the home tab. Robolectric records the intent the click starts instead of
		// showing the screen, so the check reads the class name from that intent.
		App.tab(main, 0).getView().findViewById(R.id.title_right_btn).performClick();
		assertEquals(ActivityAddDevice.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// grid cell 1 (检测仪) -> the detector class screen -> the detector, which shows city and weather
		Activity detector = App.openFromDeviceClass(main, 1, 0);
		assertTrue(detector instanceof ActivityDetector);
		assertTrue(App.texts(detector).containsAll(java.util.Arrays.asList("北京", "晴")));
	}
}
