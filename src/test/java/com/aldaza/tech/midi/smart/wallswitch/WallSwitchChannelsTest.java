/*
 * Drives one node's channel screen: the switch is opened from the devices tab, then its node, and
 * taps on channel 2, all-on and all-off are checked at the device's power value and in channel 2's
 * button drawable. The power value holds one bit per channel, so channel 2 alone gives 2, and all
 * three give 1|2|4 = 7.
 */
package com.aldaza.tech.midi.smart.wallswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.wallswitch.ui.ActivityWallSwitch;

public class WallSwitchChannelsTest extends WallSwitchBase {
	@Test
	public void fromTheDevicesTabANodesChannelsSwitchOnAndOff() {
		saveSwitch("");
		Activity ws = openFromDevicesTab(App.launch());
		assertEquals("墙壁开关", ((TextView) ws.findViewById(R.id.device_name)).getText().toString());
		Activity node = openNode(ws);
		assertEquals(ActivityWallSwitch.class, node.getClass());
		node.findViewById(R.id.wallswitch_plug2).performClick();
		assertTrue(stateIs(NODE, "power", 2));
		// The drawable is polled for up to 5000 ms rather than read at once, because it may change
		// later than the click.
		assertTrue(App.waitFor(() -> drawable(node.findViewById(R.id.wallswitch_plug2)) == R.drawable.wallswitch_ctrl_open_btn, 5000));
		node.findViewById(R.id.wallswitch_allon).performClick();
		assertTrue(stateIs(NODE, "power", 7));
		node.findViewById(R.id.wallswitch_alloff).performClick();
		assertTrue(stateIs(NODE, "power", 0));
		assertTrue(App.waitFor(() -> drawable(node.findViewById(R.id.wallswitch_plug2)) == R.drawable.wallswitch_ctrl_close_btn, 5000));
	}
}
