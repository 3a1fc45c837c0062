package com.aldaza.tech.midi.smart.wallswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.wallswitch.ui.version30.WallSwitchActivity;

public class WallSwitchNodesTest extends WallSwitchBase {
	@Test
	public void theDeviceClassScreenOpensTheTabsAndANodeLightSwitches() {
		saveSwitch("");
		Activity ws = openFromDeviceClass(App.launch());
		assertEquals(WallSwitchActivity.class, ws.getClass());
		assertTrue(App.texts(ws).containsAll(Arrays.asList("墙壁开关", "分控", "感控", "景控")));
		ListView nodes = tab(ws, 0);
		assertEquals(1, nodes.getAdapter().getCount());
		// saved with one light: the node's state reply gives its three
		assertTrue(App.waitFor(() -> row(nodes, 0).findViewById(R.id.fl_logo3).getVisibility() == View.VISIBLE, 15000));
		row(nodes, 0).findViewById(R.id.iv_logo2).performClick();
		assertTrue(stateIs(NODE, "power", 2));
		assertEquals(R.drawable.light_on, drawable(row(nodes, 0).findViewById(R.id.iv_logo2)));
		assertEquals(R.drawable.light_off, drawable(row(nodes, 0).findViewById(R.id.iv_logo1)));

		// the row opens the node's channel screen, which shows channel 2 on; channel 1 joins it
		Activity node = openNode(ws);
		assertTrue(App.waitFor(() -> drawable(node.findViewById(R.id.wallswitch_plug2)) == R.drawable.wallswitch_ctrl_open_btn, 15000));
		node.findViewById(R.id.wallswitch_plug1).performClick();
		assertTrue(stateIs(NODE, "power", 3));
	}
}
