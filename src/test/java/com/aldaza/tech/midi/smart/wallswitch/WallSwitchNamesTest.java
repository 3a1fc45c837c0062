/*
 * Renames channels 1 and 3 of a node and checks the names on the node's screen at once and after a
 * restart, where the node's row in the switch list is also checked for its name. The two helpers
 * read the three channel name labels in order, so a channel left unnamed shows its default text in
 * the middle position.
 */
package com.aldaza.tech.midi.smart.wallswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;

public class WallSwitchNamesTest extends WallSwitchBase {
	/**
	 * Reads a view's text by id; a view that is not a TextView fails the cast with
	 * ClassCastException.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Always returns three entries, channel 1 to 3, so the lists compare by position.
	 */
	static List<String> names(Activity node) {
		return Arrays.asList(text(node, R.id.wallswitch_plug1_nameview), text(node, R.id.wallswitch_plug2_nameview),
				text(node, R.id.wallswitch_plug3_nameview));
	}

	@Test
	public void channelNamesAreKeptWithTheNode() {
		saveSwitch("");
		Activity node = openNode(openFromDevicesTab(App.launch()));
		node.findViewById(R.id.wallswitch_plug1_nameview).performClick();
		Activity names = App.next(node);
		// Channel 3's row must be visible on the rename screen, which shows that the node has a
		// third channel there.
		assertEquals(View.VISIBLE, names.findViewById(R.id.wallswitch_plug3).getVisibility());
		((EditText) names.findViewById(R.id.wallswitch_plug1_name_edittext)).setText("灯");
		((EditText) names.findViewById(R.id.wallswitch_plug3_name_edittext)).setText("扇");
		names.findViewById(R.id.wallswitch_name_save).performClick();
		assertTrue(names.isFinishing());
		// back on the node's screen, the new names show at once
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(node);
		assertEquals(Arrays.asList("灯", "未命名", "扇"), names(node));

		// a new start shows them, on the node still listed under its switch with its name
		Activity ws2 = openFromDevicesTab(relaunch());
		assertEquals("节点", ((TextView) row(tab(ws2, 0), 0).findViewById(R.id.tv_name)).getText().toString());
		Activity node2 = openNode(ws2);
		assertEquals(Arrays.asList("灯", "未命名", "扇"), names(node2));
	}
}
