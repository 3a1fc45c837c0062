/*
 * Tests the 86 plug's control screen and its countdown, interval and program task screens, along
 * with its list-row switch and the rename and delete flows. They run against a local device server
 * that keeps state per MAC. Setup saves a plain plug and the 86 plug under MACs drawn from one
 * static counter, so each test has devices of its own. Helpers shared with PlugTest open screens,
 * pick times and add program items. Most tests set a value on a screen opened one way and read it
 * back on a screen opened the other way, then check what the server recorded.
 */
package com.aldaza.tech.midi.smart.plug;

import static com.aldaza.tech.midi.smart.plug.PlugTest.addItem;
import static com.aldaza.tech.midi.smart.plug.PlugTest.devicesList;
import static com.aldaza.tech.midi.smart.plug.PlugTest.image;
import static com.aldaza.tech.midi.smart.plug.PlugTest.open;
import static com.aldaza.tech.midi.smart.plug.PlugTest.pick;
import static com.aldaza.tech.midi.smart.plug.PlugTest.rowSwitch;
import static com.aldaza.tech.midi.smart.plug.PlugTest.task;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RobolectricTestRunner;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.plug86.ui.ActivityPlug86;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.l15.smart_home_library.db.SmartDeviceBean.SmartDeviceType;
import standin.DeviceServer;

/**
 * The 86 plug (plug86/ui), reached from the devices tab and from the home grid's plug class,
 * against the device stand-in. A plain plug is saved first, so the 86 plug is row 2 of the devices
 * tab but row 1 of its class screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Plug86Test {
	/**
	 * Static, so it counts across test instances. The plain plug's MAC reuses the value after the
	 * field's increment, so both of a test's devices share the suffix.
	 */
	private static int devices;

	/** A MAC of its own for each test (see PlugTest). */
	private final String mac = String.format("ac:cf:23:00:09:%02x", ++devices);
	private DeviceServer server;

	@Before
	public void start() {
		App.pointAtThisMachine();
		server = DeviceServer.start();
		PlugTest.forgetDatabase();
		App.save(SmartDeviceType.PLUG, String.format("ac:cf:23:00:05:%02x", devices), "客厅插座", "");
		App.save(SmartDeviceType.PLUG86, mac, "卧室86插座", "");
	}

	@After
	public void stop() {
		server.stop();
		// Closing SystemCenter releases the app's sockets before the next test opens its own.
		SystemCenter.getInstance().close();
	}

	@Test
	public void savedPlug86OpensFromTheDevicesTabAndItsClassScreenAndItsRowSwitchesIt() {
		Activity main = App.launch();
		Activity fromTab = fromDevicesTab(main);
		assertTrue(fromTab instanceof ActivityPlug86);
		assertTrue(App.texts(fromTab).contains("卧室86插座"));
		Activity fromClass = fromClassScreen(main);
		assertTrue(fromClass instanceof ActivityPlug86);
		assertTrue(App.texts(fromClass).contains("卧室86插座"));

		ListView list = devicesList(main);
		// Row 2 is the 86 plug on the devices tab. Each tap must change both the server's power
		// and the row's switch, which follows the reply.
		rowSwitch(list, 2).performClick();
		assertTrue(App.waitFor(() -> state("power") == 1 && rowSwitch(list, 2).isChecked(), 15000));
		rowSwitch(list, 2).performClick();
		assertTrue(App.waitFor(() -> state("power") == 0 && !rowSwitch(list, 2).isChecked(), 15000));
	}

	@Test
	public void screenSwitchesPowerAndShowsTheReply() {
		Activity plug = fromClassScreen(App.launch());
		// A fresh plug is off, so the close button shows its lit image.
		assertEquals(R.drawable.circle_btn_close_on, image(plug, R.id.plug_ctrl_close_btn));

		plug.findViewById(R.id.plug_ctrl_open_btn).performClick();
		assertTrue(App.waitFor(() -> image(plug, R.id.plug_ctrl_open_btn) == R.drawable.circle_btn_open_on, 15000));
		assertEquals(1, state("power"));
		// The light's background follows the power the plug reported.
		assertEquals(R.drawable.light_bg_on, shadowOf(plug.findViewById(R.id.plug_ctrl_light).getBackground()).getCreatedFromResId());

		plug.findViewById(R.id.plug_ctrl_close_btn).performClick();
		assertTrue(App.waitFor(() -> image(plug, R.id.plug_ctrl_close_btn) == R.drawable.circle_btn_close_on, 15000));
		assertEquals(0, state("power"));
	}

	/** Set on the screen the devices tab opens, read back on the one the class screen opens. */
	@Test
	public void countdownIsSetAndReadBack() {
		Activity main = App.launch();
		Activity cutdown = task(fromDevicesTab(main), R.id.plug_ctrl_daojishi_btn);
		cutdown.findViewById(R.id.plug_daojishi_time).performClick();
		// pick takes hours and minutes, so this chooses 2 h 0 min, shown below as 120 minutes.
		pick(2, 0);
		cutdown.findViewById(R.id.plug_daojishi_save_btn).performClick();
		assertTrue(App.waitFor(cutdown::isFinishing, 15000));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// task reads 1 after a countdown; the interval test sees 3 and the program test 2.
		assertEquals(1, state("task"));

		Activity readBack = fromClassScreen(main);
		// The control screen shows the countdown in minutes: 2 h 0 min becomes 120.
		assertTrue(App.waitFor(() -> App.texts(readBack).contains("120分钟后打开"), 15000));
		assertTrue(App.texts(task(readBack, R.id.plug_ctrl_daojishi_btn)).contains("120"));
	}

	/** Set on the screen the class screen opens, read back on the one the devices tab opens. */
	@Test
	public void intervalIsSetAndReadBack() {
		Activity main = App.launch();
		Activity interval = task(fromClassScreen(main), R.id.plug_ctrl_jiange_btn);
		interval.findViewById(R.id.plug_jiange_on_time).performClick();
		pick(2, 0);
		interval.findViewById(R.id.plug_jiange_off_time).performClick();
		pick(0, 45);
		interval.findViewById(R.id.plug_jiange_save_btn).performClick();
		assertTrue(App.waitFor(interval::isFinishing, 15000));
		assertEquals(3, state("task"));
		assertArrayEquals(new byte[]{1, 1, 2, 45, 0, 2, 120, 0}, (byte[]) server.state(mac).get("interval"));

		Activity readBack = fromDevicesTab(main);
		// The control screen spells both times in hours and minutes, the on time first.
		assertTrue(App.waitFor(() -> App.texts(readBack).contains("开--02小时00分钟\n关--00小时45分钟"), 15000));
		List<String> shown = App.texts(task(readBack, R.id.plug_ctrl_jiange_btn));
		assertTrue(shown.toString(), shown.contains("02:00") && shown.contains("00:45"));
	}

	/** Edited on the screen the devices tab opens, read back on the one the class screen opens. */
	@Test
	public void programItemsAreAddedEditedEnabledDeletedAndReadBack() {
		Activity main = App.launch();
		Activity program = task(fromDevicesTab(main), R.id.plug_ctrl_program_btn);
		ListView items = program.findViewById(R.id.plug_program_listview);

		// addItem takes the on hour and minute, the off hour and minute, and one weekday button
		// id.
		addItem(program, 6, 0, 8, 0, R.id.plug_program_edit_week_2);
		addItem(program, 18, 0, 23, 30, R.id.plug_program_edit_week_6);
		addItem(program, 12, 0, 13, 0, R.id.plug_program_edit_week_7);
		// edit the second: it opens at 19:00 instead
		items.performItemClick(null, 1, 1);
		Activity edit = App.next(program);
		edit.findViewById(R.id.plug_program_edit_on_time).performClick();
		pick(19, 0);
		edit.findViewById(R.id.plug_program_edit_save_btn).performClick();
		// disable the first, delete the third
		items.getAdapter().getView(0, null, items).findViewById(R.id.program_on_off).performClick();
		ShadowLooper.idleMainLooper();
		// The first title click enters edit mode, where rows show delete buttons; the second,
		// after the delete, leaves it.
		program.findViewById(R.id.title_right_btn).performClick();
		items.getAdapter().getView(2, null, items).findViewById(R.id.program_back_delete_left_btn).performClick();
		ShadowLooper.idleMainLooper();
		// The delete waits for confirmation in a dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simple_tip_sure_btn).performClick();
		program.findViewById(R.id.title_right_btn).performClick();
		program.findViewById(R.id.plug_program_save_btn).performClick();
		assertTrue(App.waitFor(program::isFinishing, 15000));
		assertArrayEquals(new byte[]{0, 2, 0, 1, 8, 0, 1, 6, 0, 2, 1, 1, 23, 30, 1, 19, 0, 32},
				(byte[]) server.state(mac).get("program"));
		assertEquals(2, state("task"));

		Activity again = fromClassScreen(main);
		// Waiting for the program button's on image waits for the plug's read-back to reach the
		// screen.
		assertTrue(App.waitFor(() -> image(again, R.id.plug_ctrl_program_btn) == R.drawable.task_program_on, 15000));
		Activity readBack = task(again, R.id.plug_ctrl_program_btn);
		ListView shown = readBack.findViewById(R.id.plug_program_listview);
		// Two items remain: 06:00 to 08:00, now OFF, and the edited 19:00 to 23:30, still ON.
		assertEquals(2, shown.getAdapter().getCount());
		List<String> first = PlugTest.texts(shown, 0), second = PlugTest.texts(shown, 1);
		assertTrue(first.toString(), first.contains("06:00") && first.contains("08:00") && first.contains("OFF"));
		assertTrue(second.toString(), second.contains("19:00") && second.contains("23:30") && second.contains("ON"));

		// an edit that is not sent is pointed out on leaving
		shown.performItemClick(null, 1, 1);
		Activity unsent = App.next(readBack);
		unsent.findViewById(R.id.plug_program_edit_off_time).performClick();
		pick(22, 0);
		unsent.findViewById(R.id.plug_program_edit_save_btn).performClick();
		// Leaving with an edit that was not sent warns by toast but still closes the screen.
		readBack.findViewById(R.id.title_left_btn).performClick();
		assertEquals("修改尚未保存", ShadowToast.getTextOfLatestToast());
		assertTrue(readBack.isFinishing());

		// every item deleted at the plug: opened again from the devices tab, it reads none
		server.state(mac).put("program", new byte[]{0, 0});
		// The server now answers with no items, so the reopened screen's list is empty.
		ListView none = task(fromDevicesTab(main), R.id.plug_ctrl_program_btn).findViewById(R.id.plug_program_listview);
		assertEquals(0, none.getAdapter().getCount());
	}

	@Test
	public void tasksWithIllegalTimesAreRefusedBeforeSending() {
		Activity plug = fromClassScreen(App.launch());
		Activity cutdown = task(plug, R.id.plug_ctrl_daojishi_btn);
		// With no time picked, the countdown save is refused.
		cutdown.findViewById(R.id.plug_daojishi_save_btn).performClick();
		assertEquals("时间不能为0", ShadowToast.getTextOfLatestToast());
		Activity interval = task(plug, R.id.plug_ctrl_jiange_btn);
		interval.findViewById(R.id.plug_jiange_off_time).performClick();
		// An interval with only an off time is refused with the same toast.
		pick(1, 0);
		interval.findViewById(R.id.plug_jiange_save_btn).performClick();
		assertEquals("时间不能为0", ShadowToast.getTextOfLatestToast());

		Activity program = task(plug, R.id.plug_ctrl_program_btn);
		addItem(program, 6, 0, 8, 0, R.id.plug_program_edit_week_2);
		program.findViewById(R.id.plug_prgram_add_program_btn).performClick();
		Activity clash = App.next(program);
		clash.findViewById(R.id.plug_program_edit_off_time).performClick();
		// An off time of 06:00 on the weekday already used by the 06:00 to 08:00 item is refused
		// as a clash.
		pick(6, 0);
		clash.findViewById(R.id.plug_program_edit_week_2).performClick();
		clash.findViewById(R.id.plug_program_edit_save_btn).performClick();
		assertEquals("该时间已被其他任务占用", ShadowToast.getTextOfLatestToast());
		// Tapping the weekday again clears it; with no weekday left, the save asks for one and the
		// screen stays open.
		clash.findViewById(R.id.plug_program_edit_week_2).performClick();
		clash.findViewById(R.id.plug_program_edit_save_btn).performClick();
		assertEquals("请选择重复的星期", ShadowToast.getTextOfLatestToast());
		assertFalse(clash.isFinishing());

		// None of the refused saves reached the server.
		assertNull(server.state(mac).get("cutdown"));
		assertNull(server.state(mac).get("interval"));
		assertNull(server.state(mac).get("program"));
	}

	/** Renaming registers the phone for the device's pushes; deleting the device withdraws it. */
	@Test
	public void pushRegistrationIsSentOnRenameAndWithdrawnOnDelete() {
		Activity main = App.launch();
		ListView list = devicesList(main);
		// Waits until the row shows the plug online before the long press opens its info screen.
		assertTrue(App.waitFor(() -> PlugTest.rowOnline(list, 2), 15000));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		Activity info = App.next(main);
		((EditText) info.findViewById(R.id.plug_info_name_edittext)).setText("主卧86插座");
		info.findViewById(R.id.plug_info_save_btn).performClick();
		// The rename's registration sets the server's remote flag to 1.
		assertTrue(App.waitFor(() -> state("remote") == 1, 15000));
		assertTrue(App.waitFor(info::isFinishing, 15000));

		main.findViewById(R.id.title_right_btn).performClick(); // edit
		ShadowLooper.idleMainLooper();
		list.getAdapter().getView(2, null, list).findViewById(R.id.device_delete_btn).performClick();
		main.findViewById(R.id.title_right_btn).performClick(); // done: confirm the delete
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simple_tip_sure_btn).performClick();
		// The confirmed delete withdraws the registration, so remote returns to 0.
		assertTrue(App.waitFor(() -> state("remote") == 0, 15000));
		assertTrue(App.waitFor(() -> !App.texts(main).contains("主卧86插座"), 15000));
	}

	@Test
	public void withoutNetworkTheScreensShowTheNetworkNotice() {
		Activity main = App.launch();
		Activity plug = fromDevicesTab(main);
		Activity cutdown = task(plug, R.id.plug_ctrl_daojishi_btn);
		cutdown.findViewById(R.id.plug_daojishi_time).performClick();
		pick(0, 10);
		// Only the connectivity shadow changes; the picked countdown time stays on its screen.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		// The power switches check the network first and show a toast without sending.
		plug.findViewById(R.id.plug_ctrl_open_btn).performClick();
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		rowSwitch(devicesList(main), 2).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		cutdown.findViewById(R.id.plug_daojishi_save_btn).performClick();
		// The countdown save shows a different toast from the switches, keeps its screen open and
		// leaves no dialog showing.
		assertEquals("网络很慢，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(cutdown.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// power stays unset, so none of the attempts reached the server.
		assertNull(server.state(mac).get("power"));
	}

	// ---- helpers ----

	private Activity fromDevicesTab(Activity main) {
		// Row 2 of the devices tab, as the class comment explains.
		return open(main, devicesList(main), 2);
	}

	/** Home grid cell 0 (the plug class, PLUG86), then the class screen's first row. */
	private Activity fromClassScreen(Activity main) {
		GridView grid = App.tab(main, 0).getView().findViewById(R.id.fragment_home_gv);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity type = App.next(main);
		// Row 1 of the class screen's refreshable list is the 86 plug.
		return open(type, ((PullToRefreshListView) type.findViewById(R.id.device_type_list_listview)).getRefreshableView(), 1);
	}

	/**
	 * Returns -1 when the server has no state for this MAC or no value under the key, so checks
	 * against 0 or 1 fail instead of throwing.
	 */
	private int state(String key) {
		Object value = server.state(mac) == null ? null : server.state(mac).get(key);
		return value == null ? -1 : ((Number) value).intValue();
	}
}
