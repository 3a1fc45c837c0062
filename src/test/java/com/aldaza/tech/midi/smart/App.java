package com.aldaza.tech.midi.smart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.aldaza.tech.midi.smart.app.SystemConfig;
import com.aldaza.tech.midi.smart.common.ui.ActivityDeviceType;
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.l15.smart_home_library.db.DBSmartDeviceUtils;
import cn.l15.smart_home_library.db.SmartDeviceBean;

/**
 * The app's start as Android does it, for the tests and the launcher: the Application (Robolectric
 * makes it from the manifest), the manifest's launcher activity, then each activity that the
 * screen on top starts.
 */
public final class App {

	/** Points every address the code names at this machine (system property server.ip). */
	public static void pointAtThisMachine() {
		SystemConfig.SERVER_IP = System.getProperty("server.ip", "127.0.0.1");
	}

	/** Starts the manifest's launcher activity and lets the splash pass: the main screen. */
	public static Activity launch() {
		newProcess();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Activity splash = start(intent);
		ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
		return next(splash);
	}

	/** Forgets what the app keeps for its process, as a new process would (the tests share one JVM per class). */
	static void newProcess() {
		DBSmartDeviceUtils.mSmartDeviceDao = null;
		DBSmartDeviceUtils.mNodeBeanDao = null;
		FragmentDeviceList.mSmartDeviceList.clear();
		ActivityDeviceType.mSmartDeviceList.clear();
		try {
			java.lang.reflect.Field first = FragmentDeviceList.class.getDeclaredField("mFirstEntry");
			first.setAccessible(true);
			first.set(null, true);
			java.lang.reflect.Field prefs = com.aldaza.tech.midi.smart.app.SystemPrefs.class.getDeclaredField("singleton");
			prefs.setAccessible(true);
			prefs.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Saves a device as adding it does (before launch, or the lists read it on their next refresh). */
	public static SmartDeviceBean save(SmartDeviceBean.SmartDeviceType type, String mac, String name, String pwd) {
		SmartDeviceBean device = new SmartDeviceBean(name, mac, "", "", pwd, 0);
		device.setSmartType(type);
		DBSmartDeviceUtils.mSmartDeviceDao = null; // this test's database, not an earlier one's
		new DBSmartDeviceUtils(RuntimeEnvironment.getApplication()).insertSmartDevice(device);
		return device;
	}

	/** The main screen's tab at index (0 home, 1 devices, 2 settings), shown. */
	public static android.support.v4.app.Fragment tab(Activity main, int index) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		ShadowLooper.idleMainLooper();
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	/** Taps row `position` of the devices tab and returns the screen that opens after the online query. */
	public static Activity openFromDevicesTab(Activity main, int position) {
		View view = tab(main, 1).getView();
		return tapAndFollow(main, ((PullToRefreshListView) view.findViewById(R.id.fragment_device_list_listview))
				.getRefreshableView(), position + 1);
	}

	/** Opens the device class screen of home grid cell `choose`, taps row `position` and returns the screen that opens. */
	public static Activity openFromDeviceClass(Activity main, int choose, int position) {
		GridView grid = tab(main, 0).getView().findViewById(R.id.fragment_home_gv);
		grid.performItemClick(grid.getChildAt(choose), choose, choose);
		Activity type = next(main);
		return tapAndFollow(type, ((PullToRefreshListView) type.findViewById(R.id.device_type_list_listview))
				.getRefreshableView(), position + 1);
	}

	/** Taps a row (the pull-to-refresh header is row 0) and follows the activity it starts, waiting for replies. */
	public static Activity tapAndFollow(Activity from, ListView list, int row) {
		ShadowLooper.idleMainLooper();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// A list's own online query of the same kind, sent just before, may take this tap's reply
		// (SystemCenter.sendCmd drops queued replies of a kind): the app's resends come 30 s apart.
		if (!waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 70000)) {
			throw new AssertionError("no screen opened from " + from.getClass().getSimpleName());
		}
		return next(from);
	}

	/** Starts the activity that the intent names, as far as onResume. */
	public static Activity start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The activity that `from` started last, started; fails when it started none. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		return start(intent);
	}

	/** Runs the main looper while other threads (sockets, HTTP) answer, until done or the time is up. */
	public static boolean waitFor(java.util.function.BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			ShadowLooper.idleMainLooper(Duration.ofMillis(50).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/** The visible texts of the activity's window, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
