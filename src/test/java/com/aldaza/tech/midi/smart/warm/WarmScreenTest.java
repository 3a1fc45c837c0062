package com.aldaza.tech.midi.smart.warm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.UncheckedIOException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.common.ui.ActivityDeviceType;
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.warm.entity.SmartWarm;
import com.aldaza.tech.midi.smart.warm.ui.Activity_warm;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.l15.smart_home_library.db.DBSmartDeviceUtils;
import cn.l15.smart_home_library.db.SmartDeviceBean.SmartDeviceType;
import standin.DeviceServer;

/** The heater screen, its setup screen and the devices tab's switch, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class WarmScreenTest {
	static final int BLUE = 0xff76c5ef, ORANGE = 0xffe77816;

	DeviceServer server;
	/** Each test its own heater, so that no request left from an earlier test takes its replies. */
	String mac;

	@Before
	public void start() {
		App.pointAtThisMachine();
		DBSmartDeviceUtils.mSmartDeviceDao = null; // the previous test's database (one JVM per class)
		server = startServer();
	}

	/** Saves a heater as adding it does (the MAC in the find reply's lower case) and starts the app. */
	Activity launchWith(String mac) {
		this.mac = mac;
		App.save(SmartDeviceType.WARM, mac, "取暖器", "");
		return App.launch();
	}

	@After
	public void stop() {
		server.stop();
		SystemCenter.getInstance().close();
	}

	/** Starts the stand-in, once the previous test's sockets have let their ports go. */
	static DeviceServer startServer() {
		DeviceServer[] server = new DeviceServer[1];
		assertTrue(App.waitFor(() -> {
			try {
				server[0] = DeviceServer.start();
				return true;
			} catch (UncheckedIOException e) {
				return false;
			}
		}, 10000));
		return server[0];
	}

	/**
	 * Opens the heater from the device class screen (home cell 5) once that screen's own first
	 * query has its reply (the state query, open and close share one ack, so requests of those
	 * kinds must not overlap), and waits for the heater screen's own queries.
	 */
	static Activity openHeater(Activity main) {
		GridView grid = App.tab(main, 0).getView().findViewById(R.id.fragment_home_gv);
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		Activity type = App.next(main);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(App.waitFor(() -> ((SmartWarm) ActivityDeviceType.mSmartDeviceList.get(0)).isOnline(), 15000));
		Activity warm = App.tapAndFollow(type,
				((PullToRefreshListView) type.findViewById(R.id.device_type_list_listview)).getRefreshableView(), 1);
		settle();
		assertTrue(App.texts(warm).contains("26℃"));
		return warm;
	}

	/**
	 * Waits until every request sent so far has its answer (SystemCenter watches each one on a
	 * thread of its pool) and the answers have reached the screens.
	 */
	static void settle() {
		try {
			java.lang.reflect.Field field = SystemCenter.class.getDeclaredField("mThreadPool");
			field.setAccessible(true);
			ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(SystemCenter.getInstance());
			assertTrue(App.waitFor(() -> pool.getActiveCount() == 0, 20000));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Shows the devices tab and waits for the reply to its first query (one second after it is made). */
	static ListView devicesTab(Activity main) {
		android.support.v4.app.Fragment tab = App.tab(main, 1);
		assertTrue(App.waitFor(() -> ((SmartWarm) FragmentDeviceList.mSmartDeviceList.get(0)).isOnline(), 15000));
		settle();
		return ((PullToRefreshListView) tab.getView().findViewById(R.id.fragment_device_list_listview))
				.getRefreshableView();
	}

	/** Taps the power button and waits until the screen has the reply. */
	static void power(Activity warm, boolean on) {
		warm.findViewById(R.id.warm_open_close_iv).performClick();
		assertTrue(App.waitFor(() -> Activity_warm.mWarm.isOn() == on, 15000));
	}

	static int background(Activity warm) {
		return ((ColorDrawable) warm.findViewById(R.id.activity_warm_main_ll).getBackground()).getColor();
	}

	static int image(Activity warm, int id) {
		return shadowOf(((ImageView) warm.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theHeaterScreenShowsTheReplyAndSwitchesPowerModesCountdownAndStep() {
		Activity warm = openHeater(launchWith("ac:cf:23:00:00:11"));
		assertEquals(ORANGE, background(warm));
		warm.findViewById(R.id.warm_setup_iv).performClick(); // off: the controls do nothing
		assertNull(shadowOf(warm).getNextStartedActivity());

		power(warm, true);
		assertEquals(1, server.state(mac).get("power"));
		assertEquals(BLUE, background(warm));
		assertEquals(R.drawable.warm_led_on, image(warm, R.id.warm_ledshow_iv)); // from the state reply

		warm.findViewById(R.id.warm_ledshow_iv).performClick();
		assertTrue(App.waitFor(() -> image(warm, R.id.warm_ledshow_iv) == R.drawable.warm_led_off, 15000));
		warm.findViewById(R.id.warm_auto_iv).performClick();
		assertTrue(App.waitFor(() -> image(warm, R.id.warm_auto_iv) == R.drawable.warm_auto_open, 15000));
		assertEquals(0, server.state(mac).get("led"));
		assertEquals(1, server.state(mac).get("auto"));

		TextView fourHours = warm.findViewById(R.id.dao_third_id);
		fourHours.performClick();
		assertTrue(App.waitFor(() -> fourHours.getCurrentTextColor() == BLUE, 15000));
		assertEquals(3, server.state(mac).get("countdown"));

		SeekBar step = warm.findViewById(R.id.warm_seek_pb);
		step.setProgress(90);
		shadowOf(step).getOnSeekBarChangeListener().onStopTrackingTouch(step);
		assertEquals(100, step.getProgress());
		assertTrue(App.waitFor(() -> Integer.valueOf(3).equals(server.state(mac).get("step")), 15000));

		power(warm, false);
		assertEquals(0, server.state(mac).get("power"));
		assertEquals(ORANGE, background(warm));
	}

	@Test
	public void theSetupScreenSendsTheTemperatureOnItsWheel() {
		Activity warm = openHeater(launchWith("ac:cf:23:00:00:12"));
		power(warm, true);
		warm.findViewById(R.id.warm_setup_iv).performClick();
		Activity setup = App.next(warm);
		assertTrue(App.texts(setup).contains("26℃"));
		((com.sci.timewheelview.WheelView) setup.findViewById(R.id.temp_wheel)).setSelection(29); // the row "30"
		setup.findViewById(R.id.warm_setup_ok).performClick();
		assertTrue(App.waitFor(setup::isFinishing, 15000));
		assertEquals(30, server.state(mac).get("temp"));
	}

	@Test
	public void theDevicesTabSwitchesTheHeaterAndOpensItsScreen() {
		Activity main = launchWith("ac:cf:23:00:00:13");
		ListView list = devicesTab(main);
		SmartWarm row = (SmartWarm) FragmentDeviceList.mSmartDeviceList.get(0);
		list.getChildAt(1).findViewById(R.id.device_enable_toggle_btn).performClick();
		assertTrue(App.waitFor(row::isOn, 15000));
		assertEquals(1, server.state(mac).get("power"));
		settle();
		ToggleButton toggle = list.getChildAt(1).findViewById(R.id.device_enable_toggle_btn);
		assertTrue(toggle.isChecked());

		Activity warm = App.openFromDevicesTab(main, 0);
		settle();
		assertTrue(App.texts(warm).contains("26℃"));
		assertEquals("取暖器", ((TextView) warm.findViewById(R.id.title_name)).getText().toString());
		assertEquals(BLUE, background(warm));
		power(warm, false);
		assertEquals(0, server.state(mac).get("power"));
	}

	@Test
	public void aRefusedPasswordLeavesTheSetupOpenAndSendsNothing() {
		Activity warm = openHeater(launchWith("ac:cf:23:00:00:14"));
		power(warm, true);
		warm.findViewById(R.id.warm_setup_iv).performClick();
		Activity setup = App.next(warm);
		server.state(mac).put("pwd", "654321"); // the device's password is no longer the saved one
		setup.findViewById(R.id.warm_setup_ok).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 15000));
		assertFalse(setup.isFinishing());
		assertNull(server.state(mac).get("temp"));
	}

	@Test
	public void withoutNetworkTheScreensShowTheNetworkNotice() {
		Activity warm = openHeater(launchWith("ac:cf:23:00:00:15"));
		power(warm, true);
		warm.findViewById(R.id.warm_setup_iv).performClick();
		Activity setup = App.next(warm);
		warm.findViewById(R.id.warm_setup_time_iv).performClick();
		Activity tasks = App.next(warm);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		setup.findViewById(R.id.warm_setup_ok).performClick();
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertFalse(setup.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		tasks.findViewById(R.id.warm_program_save_btn).performClick();
		assertEquals("网络很慢，请稍后再试", ShadowToast.getTextOfLatestToast()); // this screen's own notice
		assertFalse(tasks.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ShadowToast.reset();
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS); // the heater screen's refresh
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertFalse(Activity_warm.mWarm.isOnline());
	}
}
