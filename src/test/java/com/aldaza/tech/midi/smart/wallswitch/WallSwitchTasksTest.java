/*
 * Sets a countdown and an interval on channel 2 and checks what reaches the device, as well as the
 * countdown screen's back behaviour. Channel 2 uses the zero-based keys task1, cutdown1 and
 * interval1, and task1 reads 1 after the countdown and 3 after the interval. Back on an unchanged
 * countdown just closes it, while back after a new time closes it with a not-saved toast.
 */
package com.aldaza.tech.midi.smart.wallswitch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;

public class WallSwitchTasksTest extends WallSwitchBase {
	/**
	 * Delivers the back key straight to the activity's onKeyDown, not through its window.
	 */
	static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void countdownAndIntervalOfTheSecondChannelReachTheDevice() {
		saveSwitch("");
		Activity node = openNode(openFromDevicesTab(App.launch()));
		node.findViewById(R.id.wallswitch_plug2_status).performClick();
		Activity fun = App.next(node);
		assertEquals("墙壁开关第2开关", ((TextView) fun.findViewById(R.id.title_name)).getText().toString());

		fun.findViewById(R.id.wallswitch_fun_daojishi_btn).performClick();
		Activity cutdown = App.next(fun);
		cutdown.findViewById(R.id.wallswitch_daojishi_time).performClick();
		pickTime(1, 30);
		// Hours and minutes show as total minutes: 1 h 30 gives 90.
		assertEquals("90", ((TextView) cutdown.findViewById(R.id.wallswitch_daojishi_time)).getText().toString());
		cutdown.findViewById(R.id.wallswitch_daojishi_save_btn).performClick();
		assertTrue(stateIs(NODE, "task1", 1));
		assertTrue(App.waitFor(cutdown::isFinishing, 15000));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		byte[] sent = (byte[]) server.state(NODE).get("cutdown1");
		// The countdown goes out in seconds, low byte at index 3 and high byte at 4: 90 × 60 =
		// 5400 = 0x1518, so byte 3 is 0x18 and byte 4 is 0x15.
		assertEquals(90 * 60, (sent[3] & 0xFF) | (sent[4] & 0xFF) << 8);
		// back: unchanged, the screen just closes; a new time not saved is told
		fun.findViewById(R.id.wallswitch_fun_daojishi_btn).performClick();
		Activity same = App.next(fun);
		back(same);
		assertTrue(same.isFinishing());
		// The latest toast is still the earlier one, so an unchanged screen closes without a new
		// toast.
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		fun.findViewById(R.id.wallswitch_fun_daojishi_btn).performClick();
		Activity changed = App.next(fun);
		changed.findViewById(R.id.wallswitch_daojishi_time).performClick();
		pickTime(0, 45);
		back(changed);
		assertTrue(changed.isFinishing());
		assertEquals("修改尚未保存", ShadowToast.getTextOfLatestToast());

		fun.findViewById(R.id.wallswitch_fun_jiange_btn).performClick();
		Activity interval = App.next(fun);
		interval.findViewById(R.id.wallswitch_jiange_on_time).performClick();
		pickTime(0, 20);
		interval.findViewById(R.id.wallswitch_jiange_off_time).performClick();
		pickTime(0, 40);
		interval.findViewById(R.id.wallswitch_jiange_save_btn).performClick();
		assertTrue(stateIs(NODE, "task1", 3));
		assertTrue(App.waitFor(interval::isFinishing, 15000));
		// first do 1, off after 40 minutes, on after 20
		assertArrayEquals(new byte[]{1, 1, 2, 40, 0, 2, 20, 0}, (byte[]) server.state(NODE).get("interval1"));
	}
}
