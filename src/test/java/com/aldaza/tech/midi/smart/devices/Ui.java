package com.aldaza.tech.midi.smart.devices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.net.SystemCenter;

import cn.l15.smart_home_library.db.DBSmartDeviceUtils;
import cn.l15.smart_home_library.db.SmartDeviceBean;

/** What a user of the device screens does and sees, and the phone's network, for the tests of this folder. */
final class Ui {

	/** The phone joins the Wi-Fi `ssid` (connected, the active network). */
	static void wifi(String ssid) {
		Context app = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		network(ConnectivityManager.TYPE_WIFI);
	}

	/** The phone leaves the Wi-Fi for the mobile network (its state at start under Robolectric). */
	static void mobile() {
		network(ConnectivityManager.TYPE_MOBILE);
	}

	/** The phone has no network at all. */
	static void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/** Taps the right button of the title bar `titleId` inside `root`. */
	static void titleRight(View root, int titleId) {
		root.findViewById(titleId).findViewById(R.id.title_right_btn).performClick();
	}

	/** Drags the list down from its top and lets go, as a user pulls to refresh. */
	static void pull(View pullToRefresh) {
		long t = SystemClock.uptimeMillis();
		int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400},
				{MotionEvent.ACTION_UP, 400}};
		for (int[] m : moves) {
			pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
		}
	}

	/** The online marks of the list's shown rows (header and footer left out): "on", "off". */
	static List<String> online(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView mark = list.getChildAt(i).findViewById(R.id.device_online);
			if (mark != null && mark.isShown()) {
				out.add(shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.online ? "on" : "off");
			}
		}
		return out;
	}

	/** The names of the list's devices, as its adapter gives them. */
	static List<String> names(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 1; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			out.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return out;
	}

	/** Long-presses row `row` (the pull header is row 0) and returns the screen that opens. */
	static Activity longPress(Activity from, ListView list, int row) {
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		return App.next(from);
	}

	/**
	 * The screen that `from` starts next (waiting for the replies it waits for), as its intent, not
	 * started: the device screens are other jobs.
	 */
	static android.content.Intent opens(Activity from) {
		App.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 15000);
		return shadowOf(from).getNextStartedActivity();
	}

	/** The latest toast's text, waiting for it to become `text`. */
	static boolean toast(String text) {
		return App.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000);
	}

	/** The saved device with this MAC, or null. */
	static SmartDeviceBean saved(String mac) {
		return new DBSmartDeviceUtils(RuntimeEnvironment.getApplication()).querySmartDevice(mac);
	}

	/**
	 * Frees the find socket's port 6830 now, as the end of the app's process does: closing the app
	 * only flags its find threads, which let go of the port up to a minute later, and the next test
	 * of this JVM starts the app again.
	 */
	static void closeFindSocket() {
		try {
			Field find = SystemCenter.class.getDeclaredField("mFindUDPSocket");
			find.setAccessible(true);
			Object socket = find.get(SystemCenter.getInstance());
			if (socket != null) {
				Field udp = socket.getClass().getDeclaredField("mSocket");
				udp.setAccessible(true);
				DatagramSocket bound = (DatagramSocket) udp.get(socket);
				if (bound != null) {
					bound.close();
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
