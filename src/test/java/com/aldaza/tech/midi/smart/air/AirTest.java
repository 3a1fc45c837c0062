/*
 * Drives the air purifier screens against a DeviceServer whose per-MAC state map records what the
 * app sends. Each test saves one AIR device, opens its screen from the home grid or the devices
 * tab, taps controls, and waits until the server's state and the screen agree. The helpers op, tap
 * and power poll through App.waitFor with a 15 s limit. Tests that expect nothing to be sent wait
 * a fixed second, then check that op still returns -1. The server and the shared SystemCenter are
 * closed after each test.
 */
package com.aldaza.tech.midi.smart.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.air.ui.ActivityFliter;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.l15.smart_home_library.db.DBSmartDeviceUtils;
import cn.l15.smart_home_library.db.SmartDeviceBean.SmartDeviceType;
import standin.DeviceServer;

/** The air purifier: its screen from the device class screen and the devices tab, the filter screen, the list switch. */
@RunWith(RobolectricTestRunner.class)
public class AirTest {
	/**
	 * JUnit makes a new instance for each test, so each instance takes the next count: the first
	 * test's mac ends in 07:00, the next in 07:01.
	 */
	private static int count;
	/**
	 * A new device for each test: requests of an earlier test that still wait in this JVM match no reply of it.
	 * Lower case, as the app writes a found device's MAC.
	 */
	private final String mac = "ac:cf:23:00:07:0" + count++;
	private DeviceServer server;

	@Before
	public void start() {
		App.pointAtThisMachine();
		server = DeviceServer.start();
		DBSmartDeviceUtils.mSmartDeviceDao = null; // this test's database, as App.launch does
		// The purifier is saved before any launch, so the home grid and the devices tab find it in
		// the database.
		App.save(SmartDeviceType.AIR, mac, "净化器", "");
	}

	@After
	public void stop() {
		server.stop();
		SystemCenter.getInstance().close();
	}

	static void until(BooleanSupplier cond) {
		// Fails the test if cond is still false after 15 s.
		assertTrue(App.waitFor(cond, 15000));
	}

	private int op(String key) {
		Map<String, Object> s = server.state(mac);
		// Returns -1 when the server holds no state for this MAC yet or the key was never set.
		// Values are read through Number because the map holds Object.
		return s == null || !s.containsKey(key) ? -1 : ((Number) s.get(key)).intValue();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The drawable resource shown above a function's label. */
	private static int icon(Activity a, int id) {
		// Index 1 of getCompoundDrawables is the top drawable. Its shadow gives the resource id it
		// was created from, so it can be compared with R.drawable ids.
		return shadowOf(((TextView) a.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	/** Opens the air screen from home grid cell 3 and waits for its parameters. */
	static Activity openAir() {
		// Opens home grid cell 3. The PM2.5 text reads 35 only once the device's parameters have
		// arrived, so waiting for it marks the screen as loaded.
		Activity air = App.openFromDeviceClass(App.launch(), 3, 0);
		until(() -> "35".equals(text(air, R.id.air_pm25_tv)));
		return air;
	}

	/** Taps a function; the device gets the value and the screen shows the icon. */
	private void tap(Activity air, int id, String key, int value, int shown) {
		air.findViewById(id).performClick();
		// The condition checks the server's value and the drawn icon together, so a tap passes
		// only once the device holds the value and the screen has redrawn.
		until(() -> op(key) == value && icon(air, id) == shown);
	}

	private void power(Activity air, int value, String level) {
		air.findViewById(R.id.air_open_close_share_iv).performClick();
		// op0 is the power value; the level text is checked in the same wait, after the reply.
		until(() -> op("op0") == value && level.equals(text(air, R.id.air_level_tv)));
	}

	@Test
	public void theScreenFromTheDeviceClassSwitchesEachFunctionAndShowsItsState() {
		Activity air = openAir();
		// Before power on, the level shows off and sharing shows its open icon; the sensor values
		// come from the server's initial state.
		assertEquals("关", text(air, R.id.air_level_tv));
		assertEquals("23.5", text(air, R.id.air_wendu_tv));
		assertEquals("45", text(air, R.id.air_shidu_tv));
		assertEquals(R.drawable.air_share_open, icon(air, R.id.air_share_tv));

		power(air, 1, "优");
		tap(air, R.id.air_fulizi_tv, "op1", 1, R.drawable.air_fulizi_open);
		tap(air, R.id.air_jiare_tv, "op2", 1, R.drawable.air_jiare_open);
		tap(air, R.id.air_jiashi_tv, "op3", 1, R.drawable.air_jiashi_open);
		tap(air, R.id.air_guangchumei_tv, "op4", 1, R.drawable.air_guangchumei_open);
		// Sharing starts on, so one tap sends shared = 0 and shows the closed icon.
		tap(air, R.id.air_share_tv, "shared", 0, R.drawable.air_share_close);
		tap(air, R.id.air_auto_tv, "op5", 1, R.drawable.air_auto_open);
		// Auto mode is turned back off here, because with op5 at 1 other buttons are refused (see
		// buttonsAreRefusedWhileOffOrInAutoMode).
		tap(air, R.id.air_auto_tv, "op5", 0, R.drawable.air_auto_close);
		tap(air, R.id.air_fulizi_tv, "op1", 0, R.drawable.air_fulizi_close);

		power(air, 0, "关");
		// Power off also shows heating as closed, although no tap turned heating off after it was
		// switched on.
		assertEquals(R.drawable.air_jiare_close, icon(air, R.id.air_jiare_tv));
	}

	@Test
	public void fanSpeedAndTimerAreSetInTheirPopupsAndReadBack() {
		Activity air = openAir();
		power(air, 1, "优");
		// Right after power on, the fan speed reads 1档, before the popup is used.
		until(() -> "1档".equals(text(air, R.id.air_cutdown_feng_level_tv)));

		air.findViewById(R.id.air_feng_ll).performClick();
		View feng = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		SeekBar bar = feng.findViewById(R.id.air_feng_pb);
		bar.setProgress(100); // dragged to the right end and released
		// The speed is sent only when tracking stops, so the listener's onStopTrackingTouch is
		// called by hand; the right end becomes op7 = 3.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		until(() -> op("op7") == 3 && "3档".equals(text(air, R.id.air_cutdown_feng_level_tv)));

		air.findViewById(R.id.air_timer_ll).performClick();
		View timer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TextView oneHour = timer.findViewById(R.id.popup_air_timer_select_1_tv);
		assertEquals("1小时", oneHour.getText().toString());
		// The one-hour option is sent as op8 = 2, not as a count of hours.
		oneHour.performClick();
		until(() -> op("op8") == 2 && "59分钟".equals(text(air, R.id.air_cutdown_time_tv))); // 3600 s, less a tick
	}

	@Test
	public void theScreenFromTheDevicesTabOpensTheFilterScreenWhichResetsTheFilter() {
		// Row 0 of the devices tab is this purifier; the PM2.5 wait again marks the screen as
		// loaded.
		Activity air = App.openFromDevicesTab(App.launch(), 0);
		until(() -> "35".equals(text(air, R.id.air_pm25_tv)));
		assertTrue(App.texts(air).contains("净化器"));

		// The air screen's title right button leads to the filter screen.
		air.findViewById(R.id.air_title).findViewById(R.id.title_right_btn).performClick();
		Activity filter = App.next(air);
		assertTrue(filter instanceof ActivityFliter);
		// The remaining time reads 100 hours before the reset.
		assertTrue(App.texts(filter).contains("剩余时间：100小时"));
		filter.findViewById(R.id.air_fliter_clear_btn).performClick();
		// Confirming the dialog sends filter = 0; the wait checks the server's value and the toast
		// together.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> op("filter") == 0 && "清除成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theDevicesTabSwitchOpensAndClosesTheAirPurifier() {
		ListView list = devicesTab();
		toggle(list).performClick();
		// The switch is read again through toggle each time, because getView builds a new row from
		// the adapter's current data; the old button would not show the update.
		until(() -> op("op0") == 1 && toggle(list).isChecked());
		toggle(list).performClick();
		until(() -> op("op0") == 0 && !toggle(list).isChecked());
	}

	/** The devices tab's list, once its online query has reached the stand-in and come back. */
	private ListView devicesTab() {
		Activity main = App.launch();
		ListView list = ((PullToRefreshListView) App.tab(main, 1).getView()
				.findViewById(R.id.fragment_device_list_listview)).getRefreshableView();
		// The tab's online query has reached the server once it holds state for this MAC.
		until(() -> server.state(mac) != null);
		// A condition that never holds just lets one second pass, so the reply can come back and
		// the list can refresh.
		App.waitFor(() -> false, 1000);
		return list;
	}

	/** The row's switch, as the list shows it now. */
	private static ToggleButton toggle(ListView list) {
		// Position 1 of the adapter is the saved device's row; a null convertView makes getView
		// build it fresh.
		View row = list.getAdapter().getView(1, null, list);
		ToggleButton button = row.findViewById(R.id.device_enable_toggle_btn);
		// Fails if the row hides the switch.
		assertEquals(View.VISIBLE, button.getVisibility());
		return button;
	}

	@Test
	public void buttonsAreRefusedWhileOffOrInAutoMode() {
		Activity air = openAir();
		air.findViewById(R.id.air_fulizi_tv).performClick();
		// While the purifier is off, a function tap only shows the toast.
		assertEquals("设备已经关机", ShadowToast.getTextOfLatestToast());
		power(air, 1, "优");
		tap(air, R.id.air_auto_tv, "op5", 1, R.drawable.air_auto_open);
		air.findViewById(R.id.air_jiare_tv).performClick();
		assertEquals("智能模式下按键无效", ShadowToast.getTextOfLatestToast());
		App.waitFor(() -> false, 1000);
		// After a fixed second, op1 and op2 are still -1: neither refused tap reached the server.
		assertEquals(-1, op("op1"));
		assertEquals(-1, op("op2"));
	}

	@Test
	public void aWrongPasswordIsReportedFromTheDevicesTab() {
		ListView list = devicesTab();
		// Changing pwd in the server's state makes the app's next request fail the password check.
		server.state(mac).put("pwd", "654321"); // the device's password was changed elsewhere
		Activity main = (Activity) list.getContext();
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		until(() -> main.getString(R.string.device_pwd_error).equals(ShadowToast.getTextOfLatestToast()));
		// After the password error, no screen is started.
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void withoutANetworkTheScreenAndTheSwitchShowTheNetworkNotice() {
		Activity air = openAir();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app treat the phone as offline, so the power tap shows
		// the notice at once.
		shadowOf(cm).setActiveNetworkInfo(null);
		air.findViewById(R.id.air_open_close_share_iv).performClick();
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		App.waitFor(() -> false, 1000);
		// A second later the server still has no op0, so nothing was sent.
		assertEquals(-1, op("op0"));
	}
}
