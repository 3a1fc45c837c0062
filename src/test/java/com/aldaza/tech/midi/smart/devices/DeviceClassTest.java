/*
 * Drives the plug class screen against a local DeviceServer under Robolectric. Two devices of
 * different types are saved, and the first home grid cell opens ActivityDeviceType. The test
 * checks that only the plug is listed and comes online, and that a plug announced on the LAN is
 * saved and listed. It also checks that a tap and a long press on the rows open the plug screen
 * and the information screen. Pointing the app, starting the server and saving the devices all
 * happen before App.launch.
 */
package com.aldaza.tech.midi.smart.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.common.ui.ActivityDevicceInformation;
import com.aldaza.tech.midi.smart.common.ui.ActivityDeviceType;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.plug86.ui.ActivityPlug86;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.l15.smart_home_library.db.DBSmartDeviceUtils;
import cn.l15.smart_home_library.db.SmartDeviceBean.SmartDeviceType;
import standin.DeviceServer;

/** The device class screen (ActivityDeviceType) opened from the home tab's grid. */
@RunWith(RobolectricTestRunner.class)
public class DeviceClassTest {

	private DeviceServer server;

	@Before
	public void newDatabase() {
		// App.save opens the database of the test before, when an earlier test of this JVM left it open
		DBSmartDeviceUtils.mSmartDeviceDao = null;
	}

	/**
	 * Runs after each test: it stops the server, closes the SystemCenter singleton, which outlives
	 * the test in the same JVM, and frees the find socket's port through Ui.closeFindSocket so the
	 * next test can start the app again.
	 */
	@After
	public void stop() {
		server.stop();
		SystemCenter.getInstance().close();
		Ui.closeFindSocket();
	}

	@Test
	public void aClassListsItsDevicesAddsOnesFoundOnTheLanAndOpensTheirScreens() throws Exception {
		App.pointAtThisMachine();
		server = DeviceServer.start();
		App.save(SmartDeviceType.PLUG86, "AC:CF:23:00:00:09", "插座A", "");
		App.save(SmartDeviceType.WARM, "AC:CF:23:00:00:0A", "取暖器B", "");
		Activity main = App.launch();
		GridView grid = App.tab(main, 0).getView().findViewById(R.id.fragment_home_gv);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity plugs = App.next(main);
		assertTrue(plugs instanceof ActivityDeviceType);
		ListView list = ((PullToRefreshListView) plugs.findViewById(R.id.device_type_list_listview)).getRefreshableView();
		assertEquals("插座", App.texts(plugs).get(0));
		// Ui.names skips adapter position 0, the pull header, and the footers; the heater saved as
		// WARM is absent, so the class screen lists only plugs.
		assertEquals(Collections.singletonList("插座A"), Ui.names(list));
		assertTrue(App.waitFor(() -> Ui.online(list).equals(Collections.singletonList("on")), 15000));

		// an 86 plug answers the LAN find: it is saved and listed
		server.announce(9, "ac:cf:23:00:00:0b", "lan");
		// The new row comes from an asynchronous reply to the LAN find, hence the wait of up to 15
		// s before its default name is checked.
		assertTrue(App.waitFor(() -> Ui.names(list).size() == 2, 15000));
		assertEquals(Arrays.asList("插座A", "新添加设备"), Ui.names(list));
		assertEquals(1, Ui.saved("ac:cf:23:00:00:0b").getSmartdevice_find());
		assertEquals(SmartDeviceType.PLUG86, Ui.saved("ac:cf:23:00:00:0b").getSmartType());

		// Position 2 is the announced plug, since 0 is the pull header and 1 is 插座A; getView
		// builds a fresh row for the click, so the row need not be laid out.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent plug = Ui.opens(plugs);
		assertEquals(ActivityPlug86.class.getName(), plug.getComponent().getClassName());
		// The extra keyed by the ActivityPlug86 class name is 1 for this LAN-found plug.
		assertEquals(1, plug.getIntExtra(ActivityPlug86.class.getName(), -1));

		Activity info = Ui.longPress(plugs, list, 1);
		assertTrue(info instanceof ActivityDevicceInformation);
		assertTrue(App.texts(info).containsAll(Arrays.asList("插座A", "AC:CF:23:00:00:09")));
	}
}
