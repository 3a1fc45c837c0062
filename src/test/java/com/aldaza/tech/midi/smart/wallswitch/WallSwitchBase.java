package com.aldaza.tech.midi.smart.wallswitch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.common.ui.ActivityDeviceType;
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.wallswitch.entity.SmartWallSwitch;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sci.timewheelview.WheelView;

import cn.l15.smart_home_library.db.DBSmartDeviceUtils;
import cn.l15.smart_home_library.db.SmartDeviceBean;
import cn.l15.smart_home_library.db.SmartDeviceBean.SmartDeviceType;
import cn.l15.smart_home_library.db.WallSwitchNodeBean;
import standin.DeviceServer;

/**
 * What the wall switch tests share: the stand-in, a saved 3.0 wall switch with one node of each
 * type, and the taps that reach its screens. One test per class: a request left waiting by one
 * test (the app resends after 30 s) must not answer in the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WallSwitchBase {
	static final String GW = "AC:CF:23:00:00:0B", NODE = "03:00:00:00:00:01", MOTION = "02:00:00:00:00:02",
			SCENE = "01:00:00:00:00:03", NODE2 = "03:00:00:00:00:04";
	DeviceServer server;

	@Before
	public void start() {
		App.pointAtThisMachine();
		server = DeviceServer.start();
	}

	@After
	public void stop() {
		server.stop();
		SystemCenter.getInstance().close();
	}

	/** The wall switch as adding it leaves it (ip "" as a found device has), with a node of each type. */
	static SmartDeviceBean saveSwitch(String pwd) {
		DBSmartDeviceUtils.mSmartDeviceDao = null;
		DBSmartDeviceUtils.mNodeBeanDao = null;
		SmartDeviceBean sw = App.save(SmartDeviceType.WALLSWITCH, GW, "墙壁开关", pwd);
		sw.setSmartdevice_ip("");
		DBSmartDeviceUtils db = new DBSmartDeviceUtils(RuntimeEnvironment.getApplication());
		db.updateSmartDevice(sw);
		db.insertNode(node(NODE, 3, 1, "节点"));
		db.insertNode(node(MOTION, 2, 0, "感应"));
		db.insertNode(node(SCENE, 1, 3, "场景"));
		return sw;
	}

	static WallSwitchNodeBean node(String mac, int type, int num, String name) {
		WallSwitchNodeBean n = new WallSwitchNodeBean();
		n.node_mac = mac;
		n.gateway_mac = GW;
		n.node_type = type;
		n.node_num = num;
		n.node_name = name;
		n.switchName = "未命名:未命名:未命名"; // as the information screen's scan saves a node
		return n;
	}

	/**
	 * True when no request of the app waits for its reply (no CheckThread runs). Sending drops the
	 * queued replies of the same id (SystemCenter.sendCmd): a screen's query sent while a list's
	 * online query of the same id is out can leave that one waiting for the resend 30 s later.
	 */
	static boolean noRequestWaiting() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().equals("com.aldaza.tech.midi.smart.net.CheckThread")) {
					return false;
				}
			}
		}
		return true;
	}

	/** Waits until the list's online queries (one at once, one a second later) have answered and the switch is online. */
	static void listSettled(java.util.List<SmartDeviceBean> list) {
		long due = SystemClock.uptimeMillis() + 1000;
		assertTrue(App.waitFor(() -> SystemClock.uptimeMillis() > due && noRequestWaiting() && !list.isEmpty()
				&& ((SmartWallSwitch) list.get(0)).isOnline(), 15000));
	}

	/** The wall switch screen from home grid cell 6, tapped once the screen's online queries have answered. */
	static Activity openFromDeviceClass(Activity main) {
		GridView grid = App.tab(main, 0).getView().findViewById(R.id.fragment_home_gv);
		grid.performItemClick(grid.getChildAt(6), 6, 6);
		Activity type = App.next(main);
		listSettled(ActivityDeviceType.mSmartDeviceList);
		return App.tapAndFollow(type, ((PullToRefreshListView) type.findViewById(R.id.device_type_list_listview))
				.getRefreshableView(), 1);
	}

	/** The wall switch screen from the devices tab, tapped once the tab's online queries have answered. */
	static Activity openFromDevicesTab(Activity main) {
		App.tab(main, 1);
		listSettled(FragmentDeviceList.mSmartDeviceList);
		return App.openFromDevicesTab(main, 0);
	}

	/** The list of tab `tab` of the wall switch screen, shown. */
	static ListView tab(Activity ws, int tab) {
		((FragmentTabHost) ws.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		ShadowLooper.idleMainLooper();
		return ((FragmentActivity) ws).getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView()
				.findViewById(R.id.listView);
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** ActivityWallSwitch of the type-3 node, opened from the nodes tab, once its state and task queries have answered. */
	static Activity openNode(Activity ws) {
		Activity node = App.tapAndFollow(ws, tab(ws, 0), 0);
		assertTrue(App.waitFor(() -> node.findViewById(R.id.wallswitch_plug3).getVisibility() == View.VISIBLE
				&& noRequestWaiting(), 15000));
		ShadowLooper.idleMainLooper();
		return node;
	}

	/** Picks a time in the latest time wheel popup and confirms it. */
	static void pickTime(int hour, int minute) {
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) popup.findViewById(R.id.time_wheel_hour)).setSelection(hour);
		((WheelView) popup.findViewById(R.id.time_wheel_mins)).setSelection(minute);
		popup.findViewById(R.id.time_wheel_sure).performClick();
	}

	static int drawable(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	boolean stateIs(String mac, String key, Object value) {
		return App.waitFor(() -> server.state(mac) != null && value.equals(server.state(mac).get(key)), 15000);
	}

	/** A new start of the app on the same database (the stand-in keeps what it was sent). */
	static Activity relaunch() {
		SystemCenter.getInstance().close();
		return App.launch();
	}
}
