package com.aldaza.tech.midi.smart.plug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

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
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.plug.ui.ActivityPlug;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sci.timewheelview.WheelView;

import cn.l15.smart_home_library.db.DBSmartDeviceUtils;
import cn.l15.smart_home_library.db.SmartDeviceBean.SmartDeviceType;
import standin.DeviceServer;

/** The plug (plug/ui), reached from the devices tab, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlugTest {
	/**
	 * Counts the test instances made in this JVM. JUnit builds a new instance for each test
	 * method, so the nth instance gets the last octet n in two-digit hex (the 10th gives
	 * "ac:cf:23:00:01:0a"). The first value is 01, which keeps these MACs apart from the :00 used
	 * by PlugTimeoutTest.
	 */
	private static int devices;

	/**
	 * A MAC of its own for each test: a request left unanswered by an earlier test in this JVM
	 * would otherwise take this test's replies (the app matches replies by kind and MAC). Lower case,
	 * as the app writes the MACs it finds.
	 */
	private final String mac = String.format("ac:cf:23:00:01:%02x", ++devices);
	private DeviceServer server;

	@Before
	public void start() {
		App.pointAtThisMachine();
		server = DeviceServer.start();
		// This must run before App.save, or the save would write through the previous test's DAOs.
		forgetDatabase();
		App.save(SmartDeviceType.PLUG, mac, "客厅插座", "");
	}

	@After
	public void stop() {
		server.stop();
		// Closing SystemCenter ends the app's network side, so the next launch starts without this
		// test's connections.
		SystemCenter.getInstance().close();
	}

	@Test
	public void savedPlugOpensFromTheDevicesTabAndItsRowSwitchesIt() {
		Activity main = App.launch();
		Activity plug = openPlug(main);
		assertTrue(plug instanceof ActivityPlug);
		assertTrue(App.texts(plug).contains("客厅插座"));

		// The devices-tab list stays in the main activity while the plug screen is open above it,
		// so its row switch still sends.
		ListView list = devicesList(main);
		rowSwitch(list, 1).performClick();
		assertTrue(App.waitFor(() -> power() == 1 && rowSwitch(list, 1).isChecked(), 15000));
		rowSwitch(list, 1).performClick();
		assertTrue(App.waitFor(() -> power() == 0 && !rowSwitch(list, 1).isChecked(), 15000));
	}

	@Test
	public void screenSwitchesPowerAndShowsTheReply() {
		Activity plug = openPlug(App.launch());
		// A lit close button means the plug reads as off when the screen opens.
		assertEquals(R.drawable.circle_btn_close_on, image(plug, R.id.plug_ctrl_close_btn));

		plug.findViewById(R.id.plug_ctrl_open_btn).performClick();
		assertTrue(App.waitFor(() -> image(plug, R.id.plug_ctrl_open_btn) == R.drawable.circle_btn_open_on, 15000));
		assertEquals(1, power());
		// The light's background is checked by the resource it was created from, because
		// Robolectric drawables carry that id.
		assertEquals(R.drawable.light_bg_on, shadowOf(plug.findViewById(R.id.plug_ctrl_light).getBackground()).getCreatedFromResId());

		plug.findViewById(R.id.plug_ctrl_close_btn).performClick();
		assertTrue(App.waitFor(() -> image(plug, R.id.plug_ctrl_close_btn) == R.drawable.circle_btn_close_on, 15000));
		assertEquals(0, power());
	}

	@Test
	public void countdownIsSetAndReadBack() {
		Activity plug = openPlug(App.launch());
		Activity cutdown = task(plug, R.id.plug_ctrl_daojishi_btn);
		// The label shows the action the countdown will take, and that follows from the plug's
		// current power.
		assertTrue(App.texts(cutdown).contains("预约开")); // the plug is off: the countdown opens it
		cutdown.findViewById(R.id.plug_daojishi_time).performClick();
		pick(1, 30);
		cutdown.findViewById(R.id.plug_daojishi_save_btn).performClick();
		assertTrue(App.waitFor(cutdown::isFinishing, 15000));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, state("task"));

		Activity again = restart();
		assertTrue(App.waitFor(() -> App.texts(again).contains("90分钟后打开"), 15000));
		assertTrue(App.texts(task(again, R.id.plug_ctrl_daojishi_btn)).contains("90"));
	}

	@Test
	public void intervalIsSetAndReadBack() {
		Activity plug = openPlug(App.launch());
		Activity interval = task(plug, R.id.plug_ctrl_jiange_btn);
		interval.findViewById(R.id.plug_jiange_on_time).performClick();
		pick(0, 20);
		interval.findViewById(R.id.plug_jiange_off_time).performClick();
		pick(1, 5);
		interval.findViewById(R.id.plug_jiange_save_btn).performClick();
		assertTrue(App.waitFor(interval::isFinishing, 15000));
		assertEquals(3, state("task"));
		assertArrayEquals(new byte[]{1, 1, 2, 65, 0, 2, 20, 0}, (byte[]) server.state(mac).get("interval"));

		Activity again = restart();
		assertTrue(App.waitFor(() -> App.texts(again).contains("开--00小时20分钟\n关--01小时05分钟"), 15000));
		List<String> shown = App.texts(task(again, R.id.plug_ctrl_jiange_btn));
		assertTrue(shown.toString(), shown.contains("00:20") && shown.contains("01:05"));
	}

	@Test
	public void programItemsAreAddedEditedEnabledDeletedAndReadBack() {
		Activity plug = openPlug(App.launch());
		Activity program = task(plug, R.id.plug_ctrl_program_btn);
		ListView items = program.findViewById(R.id.plug_program_listview);

		addItem(program, 7, 30, 22, 0, R.id.plug_program_edit_week_1);
		addItem(program, 8, 0, 9, 0, R.id.plug_program_edit_week_5);
		addItem(program, 12, 0, 13, 0, R.id.plug_program_edit_week_7);
		// edit the first: its close time moves to 23:00
		items.performItemClick(null, 0, 0);
		Activity edit = App.next(program);
		edit.findViewById(R.id.plug_program_edit_off_time).performClick();
		pick(23, 0);
		edit.findViewById(R.id.plug_program_edit_save_btn).performClick();
		// disable the second
		items.getAdapter().getView(1, null, items).findViewById(R.id.program_on_off).performClick();
		// Robolectric runs the click's posted main-thread work only when the looper is idled.
		ShadowLooper.idleMainLooper();
		// delete the third
		program.findViewById(R.id.title_right_btn).performClick();
		// The first title tap puts the rows into delete mode. The delete button is then taken from
		// a freshly built row 2.
		items.getAdapter().getView(2, null, items).findViewById(R.id.program_back_delete_left_btn).performClick();
		ShadowLooper.idleMainLooper();
		// The delete takes effect only after the confirm dialog's sure button is tapped.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simple_tip_sure_btn).performClick();
		// A second title tap leaves delete mode before saving.
		program.findViewById(R.id.title_right_btn).performClick();
		program.findViewById(R.id.plug_program_save_btn).performClick();
		// Expected result traced through the layout above: count 2. The first item is enabled,
		// closes at 23:00 after the edit, opens at 7:30, with week bits 1 (week_1). The second is
		// disabled (0), closes at 9:00, opens at 8:00, with week bits 16 (week_5). The deleted
		// 12:00 item is absent.
		assertTrue(App.waitFor(program::isFinishing, 15000));
		// [clear][count] then per item: enable, close on, hour, minute, open on, hour, minute, week bits
		assertArrayEquals(new byte[]{0, 2, 1, 1, 23, 0, 1, 7, 30, 1, 0, 1, 9, 0, 1, 8, 0, 16},
				(byte[]) server.state(mac).get("program"));
		assertEquals(2, state("task"));

		Activity again = restart();
		assertTrue(App.waitFor(() -> image(again, R.id.plug_ctrl_program_btn) == R.drawable.task_program_on, 15000));
		Activity readBack = task(again, R.id.plug_ctrl_program_btn);
		ListView shown = readBack.findViewById(R.id.plug_program_listview);
		assertEquals(2, shown.getAdapter().getCount());
		List<String> first = texts(shown, 0), second = texts(shown, 1);
		assertTrue(first.toString(), first.contains("07:30") && first.contains("23:00") && first.contains("ON"));
		assertTrue(second.toString(), second.contains("08:00") && second.contains("09:00") && second.contains("OFF"));
	}

	@Test
	public void aRefusedSaveIsNoticedAndItemsDeletedAtThePlugAreGoneWhenReadAgain() {
		Activity main = App.launch();
		Activity plug = openPlug(main);
		Activity program = task(plug, R.id.plug_ctrl_program_btn);
		addItem(program, 7, 30, 22, 0, R.id.plug_program_edit_week_1);
		server.state(mac).put("pwd", "135246"); // the plug refuses the phone's password
		program.findViewById(R.id.plug_program_save_btn).performClick();
		assertTrue(App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 15000));
		// A refused save gives the same notice as a slow network, and the screen stays open so the
		// user can retry.
		assertEquals("网络很慢，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(program.isFinishing());
		server.state(mac).put("pwd", "");
		program.findViewById(R.id.plug_program_save_btn).performClick();
		assertTrue(App.waitFor(program::isFinishing, 15000));

		// every item deleted at the plug (by another phone): the screen's refresh reads none
		server.state(mac).put("program", new byte[]{0, 0});
		// The plug screen's title button re-reads the tasks. This checks that an empty program
		// clears the shown list.
		plug.findViewById(R.id.title_right_btn).performClick();
		assertTrue(App.waitFor(() -> App.texts(plug).contains("无定时任务"), 15000));
		program = task(plug, R.id.plug_ctrl_program_btn);
		assertEquals(0, ((ListView) program.findViewById(R.id.plug_program_listview)).getAdapter().getCount());
		// nor does the all-task query of the screen opened again
		addItem(program, 8, 0, 9, 0, R.id.plug_program_edit_week_5);
		program.findViewById(R.id.plug_program_save_btn).performClick();
		assertTrue(App.waitFor(program::isFinishing, 15000));
		server.state(mac).put("program", new byte[]{0, 0});
		// Finishing the old plug screen before reopening makes the new screen's own all-task query
		// the one under test.
		plug.finish();
		Activity again = openPlug(main);
		assertTrue(App.waitFor(() -> App.texts(again).contains("无定时任务"), 15000));
		program = task(again, R.id.plug_ctrl_program_btn);
		assertEquals(0, ((ListView) program.findViewById(R.id.plug_program_listview)).getAdapter().getCount());
	}

	@Test
	public void tasksWithIllegalTimesAreRefusedBeforeSending() {
		Activity plug = openPlug(App.launch());
		Activity cutdown = task(plug, R.id.plug_ctrl_daojishi_btn);
		// No time has been picked, so the save is refused locally.
		cutdown.findViewById(R.id.plug_daojishi_save_btn).performClick();
		assertEquals("时间不能为0", ShadowToast.getTextOfLatestToast());
		assertFalse(cutdown.isFinishing());

		Activity interval = task(plug, R.id.plug_ctrl_jiange_btn);
		interval.findViewById(R.id.plug_jiange_on_time).performClick();
		// Only the on time is picked, so the zero off time is refused in the same way.
		pick(0, 20);
		interval.findViewById(R.id.plug_jiange_save_btn).performClick();
		assertEquals("时间不能为0", ShadowToast.getTextOfLatestToast());

		Activity program = task(plug, R.id.plug_ctrl_program_btn);
		program.findViewById(R.id.plug_program_save_btn).performClick();
		assertEquals("任务设置不合法", ShadowToast.getTextOfLatestToast());
		program.findViewById(R.id.plug_prgram_add_program_btn).performClick();
		Activity edit = App.next(program);
		edit.findViewById(R.id.plug_program_edit_on_time).performClick();
		pick(7, 30);
		edit.findViewById(R.id.plug_program_edit_off_time).performClick();
		pick(7, 30);
		edit.findViewById(R.id.plug_program_edit_save_btn).performClick();
		assertEquals("打开时间和关闭时间不能相同", ShadowToast.getTextOfLatestToast());
		// With the off time removed, the same times no longer clash. Because no week day is
		// picked, the save then fails on the week rule.
		edit.findViewById(R.id.plug_program_edit_off_delete).performClick();
		edit.findViewById(R.id.plug_program_edit_save_btn).performClick();
		assertEquals("请选择重复的星期", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		addItem(program, 7, 30, 22, 0, R.id.plug_program_edit_week_1);
		program.findViewById(R.id.plug_prgram_add_program_btn).performClick();
		Activity clash = App.next(program);
		clash.findViewById(R.id.plug_program_edit_on_time).performClick();
		// Opening at 22:00 on week_1 falls on the first item's 22:00 close on the same day, so the
		// screen reports the time as taken.
		pick(22, 0);
		clash.findViewById(R.id.plug_program_edit_week_1).performClick();
		clash.findViewById(R.id.plug_program_edit_save_btn).performClick();
		assertEquals("该时间已被其他任务占用", ShadowToast.getTextOfLatestToast());
		assertFalse(clash.isFinishing());

		assertNull(server.state(mac).get("cutdown"));
		assertNull(server.state(mac).get("interval"));
		assertNull(server.state(mac).get("program"));
	}

	@Test
	public void wrongPasswordAsksForThePasswordInsteadOfOpening() {
		Activity main = App.launch();
		ListView list = devicesList(main);
		// Tapping before the tab's own online query answers would send a second query of the same
		// kind.
		assertTrue(App.waitFor(() -> rowOnline(list, 1), 15000)); // the tab's own online query
		rowSwitch(list, 1).performClick(); // and its replies are in before the device changes
		assertTrue(App.waitFor(() -> rowSwitch(list, 1).isChecked(), 15000));
		// Setting the password after the switch has answered keeps the earlier replies valid.
		server.state(mac).put("pwd", "135246"); // the device now has a password the phone lacks
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertTrue(App.waitFor(() -> "设备密码错误".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.modify_pwd_input_edit_text) != null);
		// A wrong password must not open the plug screen, so no activity has been started from
		// main.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkTheScreensShowTheNetworkNotice() {
		Activity main = App.launch();
		Activity plug = openPlug(main);
		Activity cutdown = task(plug, R.id.plug_ctrl_daojishi_btn);
		cutdown.findViewById(R.id.plug_daojishi_time).performClick();
		// A nonzero countdown is picked while the network is still up, so the later save passes
		// the time check and reaches the network step.
		pick(0, 10);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		plug.findViewById(R.id.plug_ctrl_open_btn).performClick();
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		rowSwitch(devicesList(main), 1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		cutdown.findViewById(R.id.plug_daojishi_save_btn).performClick();
		// The countdown save does not check connectivity first. It ends in the slow-network notice
		// instead, with its loading dialog closed.
		assertEquals("网络很慢，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(cutdown.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(server.state(mac).get("power"));
	}

	// ---- helpers: the taps a user makes ----

	/** The database helpers are static: let App.save open this test's database, not the last test's. */
	static void forgetDatabase() {
		// Both DAOs are static, and App.save reopens them only when they are null.
		DBSmartDeviceUtils.mSmartDeviceDao = null;
		DBSmartDeviceUtils.mNodeBeanDao = null;
	}

	static Activity openPlug(Activity main) {
		// Row 0 of the list is the pull-to-refresh header, so the saved plug is row 1.
		return open(main, devicesList(main), 1);
	}

	/**
	 * Taps a device row once the list's own online query has marked it online (a tap during that
	 * query would send a second query of the same kind, and the app drops all but one reply of a
	 * kind), then waits until the opened screen has its replies and closes its loading dialog.
	 */
	static Activity open(Activity from, ListView list, int row) {
		assertTrue(App.waitFor(() -> rowOnline(list, row), 15000));
		Activity screen = App.tapAndFollow(from, list, row);
		assertTrue(App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 15000));
		return screen;
	}

	static boolean rowOnline(ListView list, int row) {
		// Idling first lets pending replies redraw the list. getView with a null convertView then
		// builds the row from the adapter's current data.
		ShadowLooper.idleMainLooper();
		ImageView online = list.getAdapter().getView(row, null, list).findViewById(R.id.device_online);
		return shadowOf(online.getDrawable()).getCreatedFromResId() == R.drawable.online;
	}

	/** Starts the app again and opens the plug: its screen shows only what it reads from the device. */
	private static Activity restart() {
		SystemCenter.getInstance().close();
		return openPlug(App.launch());
	}

	/** Shows the task buttons and taps one: the task screen it opens. */
	static Activity task(Activity plug, int button) {
		// The auto button reveals the task buttons, and the chosen task button can be tapped only
		// after that.
		plug.findViewById(R.id.plug_ctrl_auto_btn).performClick();
		plug.findViewById(button).performClick();
		return App.next(plug);
	}

	/** Adds a program item on the program screen: open and close time, one week day. */
	static void addItem(Activity program, int onHour, int onMinute, int offHour, int offMinute, int day) {
		program.findViewById(R.id.plug_prgram_add_program_btn).performClick();
		Activity edit = App.next(program);
		edit.findViewById(R.id.plug_program_edit_on_time).performClick();
		pick(onHour, onMinute);
		edit.findViewById(R.id.plug_program_edit_off_time).performClick();
		pick(offHour, offMinute);
		edit.findViewById(day).performClick();
		edit.findViewById(R.id.plug_program_edit_save_btn).performClick();
		// The edit screen closes only when its input passed every check, so this fails on an
		// invalid item.
		assertTrue(edit.isFinishing());
	}

	/** Turns the wheels of the time popup that is showing and confirms. */
	static void pick(int hour, int minute) {
		// The popup used is whichever time popup the last click opened, so this must follow that
		// click directly.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View wheels = window.getContentView();
		((WheelView) wheels.findViewById(R.id.time_wheel_hour)).setSelection(hour);
		((WheelView) wheels.findViewById(R.id.time_wheel_mins)).setSelection(minute);
		wheels.findViewById(R.id.time_wheel_sure).performClick();
	}

	static List<String> texts(ListView list, int row) {
		View view = list.getAdapter().getView(row, null, list);
		List<String> out = new java.util.ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A hidden view's whole subtree is skipped, so the texts of its children are left out too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews too, so their labels ("ON", "OFF") are collected alongside the
		// texts. Empty texts are left out.
		if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
			out.add(((android.widget.TextView) view).getText().toString());
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				collect(((android.view.ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	static ListView devicesList(Activity main) {
		// Tab 1 of the main activity is the devices tab.
		View tab = App.tab(main, 1).getView();
		return ((PullToRefreshListView) tab.findViewById(R.id.fragment_device_list_listview)).getRefreshableView();
	}

	/** The on/off switch of a devices-tab row as the list draws it now (row 0 is the pull header). */
	static android.widget.ToggleButton rowSwitch(ListView list, int row) {
		// Idling first lets a reply that has already arrived update the adapter before the row is
		// rebuilt.
		ShadowLooper.idleMainLooper();
		return list.getAdapter().getView(row, null, list).findViewById(R.id.device_enable_toggle_btn);
	}

	static int image(Activity activity, int id) {
		// The value is the resource id the ImageView's current drawable was created from.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private int power() {
		return state("power");
	}

	private int state(String key) {
		Object value = server.state(mac) == null ? null : server.state(mac).get(key);
		return value == null ? -1 : ((Number) value).intValue();
	}
}
