package com.aldaza.tech.midi.smart;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.external.city.weather.WeatherServer;

import standin.DeviceServer;
import standin.VersionServer;

/**
 * Starts the app in its host (the README's start command): points its addresses at this machine,
 * starts the stand-ins, starts the manifest's launcher activity, lets the splash pass and prints
 * what the screen then shows. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void run() throws Exception {
		App.pointAtThisMachine();
		WeatherServer weather = WeatherServer.start(WeatherServer.DEFAULT_PORT);
		DeviceServer devices = DeviceServer.start();
		VersionServer versions = VersionServer.start();
		try {
			Activity main = App.launch();
			App.waitFor(() -> com.aldaza.tech.midi.smart.app.AppContext.mWeather != null, 3000);
			System.out.println("== " + main.getClass().getName());
			for (String text : App.texts(main)) {
				System.out.println("   " + text);
			}
		} finally {
			versions.stop();
			devices.stop();
			weather.stop();
		}
	}
}
