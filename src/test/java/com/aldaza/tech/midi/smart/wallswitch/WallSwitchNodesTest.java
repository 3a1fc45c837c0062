package com.aldaza.tech.midi.smart.wallswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.common.ui.ActivityDevicceInformation;
import com.aldaza.tech.midi.smart.net.NetDataRecvQueue;
import com.aldaza.tech.midi.smart.net.SystemCenter.NetType;
import com.aldaza.tech.midi.smart.net.UDPData;
import com.aldaza.tech.midi.smart.wallswitch.command.SmartWallSwitchCommand;
import com.aldaza.tech.midi.smart.wallswitch.ui.version30.WallSwitchActivity;

import cn.l15.smart_home_library.db.DBSmartDeviceUtils;
import cn.l15.smart_home_library.db.SmartDeviceBean;
import cn.l15.smart_home_library.db.SmartDeviceBean.SmartDeviceType;

public class WallSwitchNodesTest extends WallSwitchBase {
	/** The icons of row `i`: light 1..3 on or not. */
	static List<Boolean> lights(ListView list, int i) {
		View row = row(list, i);
		return Arrays.asList(drawable(row.findViewById(R.id.iv_logo1)) == R.drawable.light_on,
				drawable(row.findViewById(R.id.iv_logo2)) == R.drawable.light_on,
				drawable(row.findViewById(R.id.iv_logo3)) == R.drawable.light_on);
	}

	@Test
	public void theDeviceClassScreenOpensTheTabsAndANodeLightSwitches() {
		saveSwitch("");
		new DBSmartDeviceUtils(RuntimeEnvironment.getApplication()).insertNode(node(NODE2, 3, 3, "节点2"));
		Activity ws = openFromDeviceClass(App.launch());
		assertEquals(WallSwitchActivity.class, ws.getClass());
		assertTrue(App.texts(ws).containsAll(Arrays.asList("墙壁开关", "分控", "感控", "景控")));
		ListView nodes = tab(ws, 0);
		assertEquals(2, nodes.getAdapter().getCount());
		// saved with one light: the node's state reply gives its three
		assertTrue(App.waitFor(() -> row(nodes, 0).findViewById(R.id.fl_logo3).getVisibility() == View.VISIBLE, 15000));
		row(nodes, 0).findViewById(R.id.iv_logo2).performClick();
		assertTrue(stateIs(NODE, "power", 2));
		assertEquals(R.drawable.light_on, drawable(row(nodes, 0).findViewById(R.id.iv_logo2)));
		assertEquals(R.drawable.light_off, drawable(row(nodes, 0).findViewById(R.id.iv_logo1)));
		row(nodes, 1).findViewById(R.id.iv_logo3).performClick();
		assertTrue(stateIs(NODE2, "power", 4));
		// switched at the devices; shown again, the tab sends both state queries at the same
		// moment, and each row shows its own node's reply
		server.state(NODE).put("power", 1);
		server.state(NODE2).put("power", 6);
		tab(ws, 1);
		ListView again = tab(ws, 0);
		App.waitFor(() -> noRequestWaiting() && lights(again, 0).equals(Arrays.asList(true, false, false))
				&& lights(again, 1).equals(Arrays.asList(false, true, true)), 15000);
		assertEquals(Arrays.asList(true, false, false), lights(again, 0));
		assertEquals(Arrays.asList(false, true, true), lights(again, 1));

		// the row opens the node's channel screen, which shows channel 1 on; channel 2 joins it
		Activity node = openNode(ws);
		assertTrue(App.waitFor(() -> drawable(node.findViewById(R.id.wallswitch_plug1)) == R.drawable.wallswitch_ctrl_open_btn, 15000));
		node.findViewById(R.id.wallswitch_plug2).performClick();
		assertTrue(stateIs(NODE, "power", 3));

		// a node renamed on its information screen after that was recreated (turned): the node
		// takes the name, the switch keeps its own
		ListView rows = tab(ws, 0);
		rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, 0), 0, 0);
		Activity info = Robolectric.buildActivity(ActivityDevicceInformation.class, shadowOf(ws).getNextStartedActivity())
				.setup().recreate().get();
		((EditText) info.findViewById(R.id.plug_info_name_edittext)).setText("卧室灯");
		info.findViewById(R.id.plug_info_save_btn).performClick();
		assertEquals("卧室灯", shadowOf(info).getResultIntent().getStringExtra("name"));
		DBSmartDeviceUtils db = new DBSmartDeviceUtils(RuntimeEnvironment.getApplication());
		SmartDeviceBean gateway = db.queryAllSmartDevice().get(0);
		assertEquals("墙壁开关", gateway.getSmartdevice_name());
		assertTrue(db.queryAllNode(gateway).stream().anyMatch(n -> n.node_mac.equals(NODE) && n.node_name.equals("卧室灯")));
	}

	/** A 3.0 device's reply to a request: source and target swapped, the state reply's id. */
	static UDPData reply(UDPData ask) {
		byte[] frame = ((byte[]) ask.mSendData).clone();
		System.arraycopy((byte[]) ask.mSendData, 10, frame, 4, 6);
		System.arraycopy((byte[]) ask.mSendData, 4, frame, 10, 6);
		frame[18] = (byte) 0x81;
		UDPData raw = new UDPData();
		raw.mRecvData = frame;
		return new SmartWallSwitchCommand().analysisRecvData(raw, NetType.GLOBAL);
	}

	/** Both nodes' state replies queued before either query looks (this test sends nothing). */
	@Test
	public void eachNodeQueryTakesTheReplyThatNamesItsNode() {
		SmartDeviceBean gateway = new SmartDeviceBean();
		gateway.setSmartdevice_mac(GW);
		gateway.setSmartType(SmartDeviceType.WALLSWITCH);
		SmartWallSwitchCommand cmds = new SmartWallSwitchCommand();
		UDPData ask1 = cmds.getQuarySSStateCmd433(gateway, NODE, NetType.GLOBAL, null);
		UDPData ask2 = cmds.getQuarySSStateCmd433(gateway, NODE2, NetType.GLOBAL, null);
		UDPData reply1 = reply(ask1), reply2 = reply(ask2);
		NetDataRecvQueue queue = new NetDataRecvQueue();
		queue.add(reply1);
		queue.add(reply2);
		assertSame(reply2, queue.findEqualCmdType(ask2));
		queue.removeAllSameCmdType(ask2);
		assertSame(reply1, queue.findEqualCmdType(ask1));
	}
}
