/*
 * Works through channel 3's program tasks: two items are added, the first's off time is edited,
 * that item is then disabled, the second is deleted in edit mode, and a third is added. The save
 * is checked at the device. After a restart the two items are read back with their times and
 * enable states. Once the device's program record is emptied, a new visit lists none. The add
 * helper drives the edit screen through time pickers and one weekday button, and the two text
 * overloads read labels from a row view or from an activity.
 */
package com.aldaza.tech.midi.smart.wallswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;

public class WallSwitchProgramTest extends WallSwitchBase {
	/** Adds an item on the program screen: on and off time, one day. */
	static void add(Activity program, int on, int off, int dayButton) {
		program.findViewById(R.id.wallswitch_prgram_add_program_btn).performClick();
		Activity edit = App.next(program);
		edit.findViewById(R.id.wallswitch_program_edit_on_time).performClick();
		pickTime(on, 0);
		edit.findViewById(R.id.wallswitch_program_edit_off_time).performClick();
		pickTime(off, 0);
		edit.findViewById(dayButton).performClick();
		edit.findViewById(R.id.wallswitch_program_edit_save_btn).performClick();
		assertTrue(edit.isFinishing());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void programTasksAreAddedEditedEnabledDeletedAndReadBack() {
		saveSwitch("");
		Activity node = openNode(openFromDevicesTab(App.launch()));
		node.findViewById(R.id.wallswitch_plug3_status).performClick();
		Activity fun = App.next(node);
		fun.findViewById(R.id.wallswitch_fun_program_btn).performClick();
		Activity program = App.next(fun);
		ListView items = program.findViewById(R.id.wallswitch_program_listview);
		// The two items differ in hours and weekday button; the list must then hold both.
		add(program, 8, 9, R.id.wallswitch_program_edit_week_1);
		add(program, 10, 11, R.id.wallswitch_program_edit_week_2);
		assertEquals(2, items.getAdapter().getCount());
		// edit the first: off at 09:30
		Activity edit = App.tapAndFollow(program, items, 0);
		edit.findViewById(R.id.wallswitch_program_edit_off_time).performClick();
		pickTime(9, 30);
		edit.findViewById(R.id.wallswitch_program_edit_save_btn).performClick();
		assertEquals("09:30", text(row(items, 0), R.id.program_off_time));
		// disable the first, delete the second (edit mode), add a third
		row(items, 0).findViewById(R.id.program_on_off).performClick();
		ShadowLooper.idleMainLooper();
		program.findViewById(R.id.title_right_btn).performClick();
		// In edit mode the row's delete button asks in a dialog, confirmed with its sure button,
		// and the second title tap leaves edit mode.
		row(items, 1).findViewById(R.id.program_back_delete_left_btn).performClick();
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simple_tip_sure_btn).performClick();
		program.findViewById(R.id.title_right_btn).performClick();
		add(program, 20, 21, R.id.wallswitch_program_edit_week_7);
		// Two items again: the disabled first one and the new 20:00 to 21:00 one.
		assertEquals(2, items.getAdapter().getCount());
		program.findViewById(R.id.wallswitch_program_save_btn).performClick();
		// Channel 3 maps to the zero-based key task2, which must read 2 at the device after the
		// save.
		assertTrue(stateIs(NODE, "task2", 2));
		assertTrue(App.waitFor(program::isFinishing, 15000));
		// Byte 1 of program2 is asserted to be 2, matching the two items the list keeps.
		assertEquals(2, ((byte[]) server.state(NODE).get("program2"))[1]);

		// a new start reads both items back from the device
		Activity ws = openFromDevicesTab(relaunch()), node2 = openNode(ws);
		// Channel 3's status label must read the mode text that the saved program gives it after
		// the restart.
		assertEquals("定时", text(node2, R.id.wallswitch_plug3_status));
		node2.findViewById(R.id.wallswitch_plug3_status).performClick();
		Activity fun2 = App.next(node2);
		fun2.findViewById(R.id.wallswitch_fun_program_btn).performClick();
		ListView items2 = App.next(fun2).findViewById(R.id.wallswitch_program_listview);
		assertEquals(2, items2.getAdapter().getCount());
		View first = row(items2, 0), second = row(items2, 1);
		assertEquals("08:00", text(first, R.id.program_on_time));
		assertEquals("09:30", text(first, R.id.program_off_time));
		// The first item keeps its disabled state and edited off time; the deleted 10:00 item is
		// gone, so the 20:00 one comes second.
		assertFalse(((ToggleButton) first.findViewById(R.id.program_on_off)).isChecked());
		assertEquals("20:00", text(second, R.id.program_on_time));
		assertTrue(((ToggleButton) second.findViewById(R.id.program_on_off)).isChecked());

		// both deleted at the device: the node's screen opened again reads none
		server.state(NODE).put("program2", new byte[]{0, 0});
		Activity node3 = openNode(ws);
		node3.findViewById(R.id.wallswitch_plug3_status).performClick();
		Activity fun3 = App.next(node3);
		fun3.findViewById(R.id.wallswitch_fun_program_btn).performClick();
		assertEquals(0, ((ListView) App.next(fun3).findViewById(R.id.wallswitch_program_listview)).getAdapter().getCount());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
