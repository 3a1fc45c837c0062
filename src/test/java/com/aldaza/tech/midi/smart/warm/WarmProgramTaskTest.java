package com.aldaza.tech.midi.smart.warm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.warm.ui.Activity_warm;
import com.sci.timewheelview.WheelView;

import cn.l15.smart_home_library.db.DBSmartDeviceUtils;
import cn.l15.smart_home_library.db.SmartDeviceBean.SmartDeviceType;
import standin.DeviceServer;

/** The heater's program tasks: the list screen and the edit screen, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class WarmProgramTaskTest {
	static final int MONDAY = 0, TUESDAY = 1;
	static final int[] WEEK = {R.id.warm_program_edit_week_1, R.id.warm_program_edit_week_2,
			R.id.warm_program_edit_week_3, R.id.warm_program_edit_week_4, R.id.warm_program_edit_week_5,
			R.id.warm_program_edit_week_6, R.id.warm_program_edit_week_7};

	DeviceServer server;
	Activity main;

	@Before
	public void start() {
		App.pointAtThisMachine();
		DBSmartDeviceUtils.mSmartDeviceDao = null; // the previous test's database (one JVM per class)
		server = WarmScreenTest.startServer();
	}

	@After
	public void stop() {
		server.stop();
		SystemCenter.getInstance().close();
	}

	/** Launches with a heater of this MAC, opens it from the device class screen, switches it on, opens its tasks. */
	Activity openTasks(String mac) {
		App.save(SmartDeviceType.WARM, mac, "取暖器", "");
		main = App.launch();
		Activity warm = WarmScreenTest.openHeater(main);
		WarmScreenTest.power(warm, true);
		warm.findViewById(R.id.warm_setup_time_iv).performClick();
		Activity tasks = App.next(warm);
		ShadowLooper.idleMainLooper();
		return tasks;
	}

	/** Picks an hour on the time wheel behind one of the edit screen's time fields. */
	static void pickHour(Activity edit, int field, int hour) {
		edit.findViewById(field).performClick();
		View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) wheels.findViewById(R.id.time_wheel_hour)).setSelection(hour);
		wheels.findViewById(R.id.time_wheel_sure).performClick();
	}

	/** Opens the edit screen for a row (-1: the add button), sets what is given, taps save; back on the list if it closed. */
	static Activity edit(Activity tasks, int row, Integer onHour, Integer offHour, int... days) {
		ListView list = tasks.findViewById(R.id.warm_program_listview);
		if (row < 0) {
			tasks.findViewById(R.id.warm_prgram_add_program_btn).performClick();
		} else {
			list.performItemClick(list.getChildAt(row), row, row);
		}
		Activity edit = App.next(tasks);
		if (onHour != null) {
			pickHour(edit, R.id.warm_program_edit_on_time, onHour);
		}
		if (offHour != null) {
			pickHour(edit, R.id.warm_program_edit_off_time, offHour);
		}
		for (int day : days) {
			edit.findViewById(WEEK[day]).performClick();
		}
		edit.findViewById(R.id.warm_program_edit_save_btn).performClick();
		if (edit.isFinishing()) {
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(tasks);
			ShadowLooper.idleMainLooper();
		}
		return edit;
	}

	static void tapRow(Activity tasks, int row, int id) {
		ListView list = tasks.findViewById(R.id.warm_program_listview);
		list.getChildAt(row).findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	static boolean enabled(Activity tasks, int row) {
		ListView list = tasks.findViewById(R.id.warm_program_listview);
		return ((ToggleButton) list.getChildAt(row).findViewById(R.id.program_on_off)).isChecked();
	}

	@Test
	public void programTasksAreAddedEditedEnabledDeletedSavedAndReadBack() {
		String mac = "ac:cf:23:00:00:21";
		Activity tasks = openTasks(mac);
		edit(tasks, -1, 7, null, MONDAY);
		edit(tasks, -1, 8, null, MONDAY);
		edit(tasks, 1, null, 22); // the second task also switches off at 22:00
		assertEquals(Arrays.asList("定时任务设置", "1", "07:00", "--:--", "周一", "ON", "1", "2", "08:00", "22:00", "周一",
				"ON", "2", "保存"), App.texts(tasks));
		tapRow(tasks, 0, R.id.program_on_off);
		assertFalse(enabled(tasks, 0));
		tasks.findViewById(R.id.title_right_btn).performClick(); // edit mode: delete buttons
		tapRow(tasks, 0, R.id.program_back_delete_left_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simple_tip_sure_btn).performClick();
		tasks.findViewById(R.id.title_right_btn).performClick();
		ShadowLooper.idleMainLooper();
		for (int hour = 9; hour < 21; hour++) { // 13 tasks: the device's reply is longer than 127 bytes
			edit(tasks, -1, hour, null, MONDAY);
		}
		tasks.findViewById(R.id.warm_program_save_btn).performClick();
		assertTrue(App.waitFor(tasks::isFinishing, 15000));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		byte[] program = (byte[]) server.state(mac).get("program");
		assertEquals(2 + 13 * 8, program.length);
		// OCclear, count, then enable, off enable, off hour, off minute, on enable, on hour, on minute, week bits
		assertArrayEquals(new byte[]{0, 13, 1, 1, 22, 0, 1, 8, 0, 1}, Arrays.copyOf(program, 10));

		// The app started anew learns the tasks from the device, here through the devices tab.
		main = App.launch();
		WarmScreenTest.devicesTab(main);
		Activity warm = App.openFromDevicesTab(main, 0);
		WarmScreenTest.settle();
		assertTrue(Activity_warm.mWarm.getmWarmProgramTask().ismAvaliable());
		warm.findViewById(R.id.warm_setup_time_iv).performClick();
		Activity readBack = App.next(warm);
		ShadowLooper.idleMainLooper();
		assertEquals(13, ((ListView) readBack.findViewById(R.id.warm_program_listview)).getAdapter().getCount());
		assertEquals(Arrays.asList("定时任务设置", "1", "08:00", "22:00", "周一", "ON", "1", "2", "09:00", "--:--"),
				App.texts(readBack).subList(0, 10));

		// all deleted at the heater: opened again, the screen reads none
		server.state(mac).put("program", new byte[]{0, 0});
		Activity again = App.openFromDevicesTab(main, 0);
		WarmScreenTest.settle();
		again.findViewById(R.id.warm_setup_time_iv).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, ((ListView) App.next(again).findViewById(R.id.warm_program_listview)).getAdapter().getCount());
	}

	@Test
	public void theEditScreenRefusesATaskWithoutTimeOrDayAndTasksAtTheSameTime() {
		Activity tasks = openTasks("ac:cf:23:00:00:22");
		Activity edit = edit(tasks, -1, null, null, MONDAY);
		assertEquals("打开时间和关闭时间不能相同", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		edit = edit(tasks, -1, 7, null);
		assertEquals("请选择重复的星期", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		edit(tasks, -1, 7, null, MONDAY, TUESDAY);
		edit = edit(tasks, -1, 7, null, TUESDAY); // 07:00 on Tuesday is taken
		assertEquals("该时间已被其他任务占用", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		tapRow(tasks, 0, R.id.program_on_off); // a task that is off takes no time
		edit(tasks, -1, 7, null, TUESDAY);
		assertEquals(2, ((ListView) tasks.findViewById(R.id.warm_program_listview)).getAdapter().getCount());
		ShadowToast.reset();
		tapRow(tasks, 0, R.id.program_on_off); // ... and may not come back on over the other
		assertEquals("该时间已被其他任务占用", ShadowToast.getTextOfLatestToast());
		assertFalse(enabled(tasks, 0));
		assertTrue(enabled(tasks, 1));
	}
}
