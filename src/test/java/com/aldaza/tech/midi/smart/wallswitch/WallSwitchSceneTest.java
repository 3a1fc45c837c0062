/*
 * Edits scene 2 from the scene tab: the panel's second key opens the scene screen, node light 1 is
 * ticked and saved, and the device must then hold an eight-byte scene2 record. After a restart the
 * tick is read back, and a second save must send the same bytes, so reading and saving again
 * neither drops the node nor adds it twice.
 */
package com.aldaza.tech.midi.smart.wallswitch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.wallswitch.ui.version30.SceneControlDetailsActivity;

public class WallSwitchSceneTest extends WallSwitchBase {
	@Test
	public void sceneKeysReachTheDeviceAndReadBack() {
		saveSwitch("");
		Activity ws = openFromDeviceClass(App.launch());
		// Tab 2 lists the scene panels; one row is expected, and its key icons pick the scene
		// number.
		ListView scenes = tab(ws, 2);
		assertEquals(1, scenes.getAdapter().getCount());
		// the panel's second key opens scene 2
		row(scenes, 0).findViewById(R.id.iv_logo2).performClick();
		// The key's click posts its work, and idling the looper lets the scene screen start before
		// App.next takes it.
		ShadowLooper.idleMainLooper();
		Activity s = App.next(ws);
		assertEquals(SceneControlDetailsActivity.class, s.getClass());
		ListView nodes = s.findViewById(R.id.listView);
		assertTrue(App.waitFor(() -> nodes.getAdapter() != null, 15000));
		row(nodes, 0).findViewById(R.id.cb_logo1).performClick();
		s.findViewById(R.id.btn_save).performClick();
		assertTrue(App.waitFor(s::isFinishing, 15000));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// Byte 0 is the node count, the next six the node's MAC, and the last the light; the same
		// array is compared after the second save.
		byte[] scene = {1, 3, 0, 0, 0, 0, 1, 1}; // one node: its MAC and light 1
		assertArrayEquals(scene, (byte[]) server.state(SCENE).get("scene2"));

		// a new start reads it back; saving again keeps one node
		Activity ws2 = openFromDeviceClass(relaunch());
		row(tab(ws2, 2), 0).findViewById(R.id.iv_logo2).performClick();
		ShadowLooper.idleMainLooper();
		Activity s2 = App.next(ws2);
		ListView nodes2 = s2.findViewById(R.id.listView);
		assertTrue(App.waitFor(() -> nodes2.getAdapter() != null, 15000));
		assertTrue(((CheckBox) row(nodes2, 0).findViewById(R.id.cb_logo1)).isChecked());
		s2.findViewById(R.id.btn_save).performClick();
		assertTrue(App.waitFor(s2::isFinishing, 15000));
		assertArrayEquals(scene, (byte[]) server.state(SCENE).get("scene2"));
	}
}
