/*
 * Checks that the motion tab's settings reach the device and come back. Distance near, daytime and
 * node light 2 are chosen and saved, and the stored motion bytes are checked. The scene screen for
 * key 2 is then shown not to pick up that tick. After a relaunch the motion screen shows light 2
 * ticked again, and saving once more sends daytime again.
 */
package com.aldaza.tech.midi.smart.wallswitch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.wallswitch.ui.version30.MotionControlDetailsActivity;

public class WallSwitchMotionTest extends WallSwitchBase {
	@Test
	public void motionSettingsReachTheDeviceAndReadBack() {
		saveSwitch("");
		Activity ws = openFromDeviceClass(App.launch());
		// Tab 1 lists the motion entries, and exactly one row is expected, which the next taps use
		// as row 0.
		ListView motions = tab(ws, 1);
		assertEquals(1, motions.getAdapter().getCount());
		assertEquals("感应", ((TextView) row(motions, 0).findViewById(R.id.tv_name)).getText().toString());
		Activity m = App.tapAndFollow(ws, motions, 0);
		assertEquals(MotionControlDetailsActivity.class, m.getClass());
		ListView nodes = m.findViewById(R.id.listView);
		// The node list may have no adapter yet when the screen opens, so the test waits up to 15
		// s for one before reaching into its rows.
		assertTrue(App.waitFor(() -> nodes.getAdapter() != null, 15000));
		m.findViewById(R.id.rb_near).performClick();
		m.findViewById(R.id.rb_day).performClick(); // the stand-in's motion sensor starts at night
		row(nodes, 0).findViewById(R.id.cb_logo2).performClick();
		m.findViewById(R.id.btn_save).performClick();
		assertTrue(App.waitFor(m::isFinishing, 15000));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// The device keeps the motion record as bytes: index 0 holds the distance, index 2 the
		// time of day and index 15 the node count, and the first node's seven bytes start at index
		// 16.
		byte[] motion = (byte[]) server.state(MOTION).get("motion");
		assertEquals(3, motion[0]); // near
		assertEquals(1, motion[2]); // day
		assertEquals(1, motion[15]); // one node: its MAC and light 2
		assertArrayEquals(new byte[]{3, 0, 0, 0, 0, 1, 2}, Arrays.copyOfRange(motion, 16, 23));
		// the scene panel's key 2 holds no node: its screen shows no tick of the motion screen's
		row(tab(ws, 2), 0).findViewById(R.id.iv_logo2).performClick();
		// Idling the main looper runs what the click posted, so the scene screen has been started
		// before App.next takes it.
		ShadowLooper.idleMainLooper();
		Activity s = App.next(ws);
		ListView sceneNodes = s.findViewById(R.id.listView);
		assertTrue(App.waitFor(() -> sceneNodes.getAdapter() != null, 15000));
		assertFalse(((CheckBox) row(sceneNodes, 0).findViewById(R.id.cb_logo2)).isChecked());

		// a new start reads the node back from the device
		Activity ws2 = openFromDeviceClass(relaunch());
		Activity m2 = App.tapAndFollow(ws2, tab(ws2, 1), 0);
		ListView nodes2 = m2.findViewById(R.id.listView);
		assertTrue(App.waitFor(() -> nodes2.getAdapter() != null, 15000));
		assertTrue(((CheckBox) row(nodes2, 0).findViewById(R.id.cb_logo2)).isChecked());
		assertFalse(((CheckBox) row(nodes2, 0).findViewById(R.id.cb_logo1)).isChecked());
		// day is read back and sent again
		m2.findViewById(R.id.btn_save).performClick();
		assertTrue(App.waitFor(m2::isFinishing, 15000));
		assertEquals(1, ((byte[]) server.state(MOTION).get("motion"))[2]);
	}
}
