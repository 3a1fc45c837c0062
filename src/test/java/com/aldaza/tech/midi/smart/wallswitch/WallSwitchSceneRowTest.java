/*
 * Stores two scenes next to the switch and checks their toggles in the devices tab list. Members
 * are kept as lists joined by ':' in matching order, so the second scene's ip 5:0 and ssid 1:3
 * pair switch 5 with channel 1, and switch 0 with channel 3. The first scene's toggle turns switch
 * 0's channel 2 on and off, giving power 2 and then 0. The second scene's switch 5 does not exist,
 * and its remaining member, channel 3, gives power 4.
 */
package com.aldaza.tech.midi.smart.wallswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.l15.smart_home_library.db.DBSmartDeviceUtils;
import cn.l15.smart_home_library.db.SmartDeviceBean;
import cn.l15.smart_home_library.db.SmartDeviceBean.SmartDeviceType;

public class WallSwitchSceneRowTest extends WallSwitchBase {
	@Test
	public void theDevicesTabOpensAndClosesAScenesChannels() {
		saveSwitch("");
		// a scene: one member (count in pwd), stored wall switch 0 (ip), its channel 2 (ssid)
		SmartDeviceBean scene = App.save(SmartDeviceType.SENSE, "回家", "回家", "1");
		scene.setSmartdevice_ip("0");
		scene.setSmartdevice_ssid("2");
		new DBSmartDeviceUtils(RuntimeEnvironment.getApplication()).updateSmartDevice(scene);
		// a scene whose first member, stored switch 5, is gone: its second is switch 0's channel 3
		SmartDeviceBean rest = App.save(SmartDeviceType.SENSE, "离家", "离家", "2");
		rest.setSmartdevice_ip("5:0");
		rest.setSmartdevice_ssid("1:3");
		new DBSmartDeviceUtils(RuntimeEnvironment.getApplication()).updateSmartDevice(rest);
		Activity main = App.launch();
		// getRefreshableView gives the inner ListView, whose adapter is asked for rows directly
		// instead of reading the rows on screen.
		ListView list = ((PullToRefreshListView) App.tab(main, 1).getView()
				.findViewById(R.id.fragment_device_list_listview)).getRefreshableView();
		// the switch and the scene (row 0 is the pull header)
		assertEquals("墙壁开关", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.device_name)).getText().toString());
		// getView with a null convertView builds a fresh row, so its toggle is a new view bound to
		// the scene at position 2.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("回家", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
		View toggle = row.findViewById(R.id.device_enable_toggle_btn);
		assertEquals(View.VISIBLE, toggle.getVisibility());
		toggle.performClick();
		assertTrue(stateIs(GW, "power", 2));
		toggle.performClick();
		assertTrue(stateIs(GW, "power", 0));
		// Position 3 is the second scene; bit 3 of the power value is 4, so only the remaining
		// member was switched.
		list.getAdapter().getView(3, null, list).findViewById(R.id.device_enable_toggle_btn).performClick();
		assertTrue(stateIs(GW, "power", 4));
	}
}
