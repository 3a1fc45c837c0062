package com.aldaza.tech.midi.smart.o2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.svenkapudija.fancychart.FancyChart;
import com.svenkapudija.fancychart.data.ChartData;
import com.svenkapudija.fancychart.data.Point;

import cn.l15.smart_home_library.db.DBSmartDeviceUtils;

/** Steps the O2 tests share (several tests in one JVM, the chart stand-in, the phone's network). */
final class O2Steps {
	private static NetworkInfo network;

	/** Before a test: the database of the test before is gone (App.launch forgets it only after App.save). */
	static void newDatabase() {
		DBSmartDeviceUtils.mSmartDeviceDao = null;
		DBSmartDeviceUtils.mNodeBeanDao = null;
	}

	/**
	 * After a test: closes the app's sockets and waits until the control ports are free, or the
	 * next test's sockets would share them with these (they reuse the address) and lose replies.
	 * The find socket (6830) closes only from its threads, which these tests never start.
	 */
	static void closeSockets() {
		SystemCenter.getInstance().close();
		for (int port : new int[] {5050, 6810}) {
			App.waitFor(() -> {
				try (DatagramSocket socket = new DatagramSocket(port)) {
					return true;
				} catch (SocketException e) {
					return false;
				}
			}, 5000);
		}
	}

	/** Takes the phone's network away (false) or gives it back (true). */
	static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on) {
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	/** The points the chart draws. */
	static List<Point> points(FancyChart chart) {
		try {
			java.lang.reflect.Field data = FancyChart.class.getDeclaredField("mData");
			data.setAccessible(true);
			List<Point> out = new ArrayList<>();
			for (Object d : (List<?>) data.get(chart)) {
				out.addAll(((ChartData) d).getPoints());
			}
			return out;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A finger down and up at (x, y) of the view. */
	static void touch(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}
}
