/*
 * Covers the body cleaner from launch. A home grid cell opens the device class screen, answered
 * waits until the first listed device reports state 1, and a tap on its row follows to the body
 * screen. Each test saves its own MAC, D1 to D4. It then checks the server's state map for what
 * the controls send or, with the network off or the server stopped, that the row shows a notice
 * and opens nothing.
 */
package com.aldaza.tech.midi.smart.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.cleanbody.model.CleanBodyBean;
import com.aldaza.tech.midi.smart.cleanbody.view.CleanBodyActivity;
import com.aldaza.tech.midi.smart.cleanbody.view.CleanHealthActivity;
import com.aldaza.tech.midi.smart.common.ui.ActivityDeviceType;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.l15.smart_home_library.db.DBSmartDeviceUtils;
import cn.l15.smart_home_library.db.SmartDeviceBean.SmartDeviceType;
import standin.DeviceServer;

/** The body cleaner, from the app's start, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CleanBodyTest {
	private DeviceServer server;
	/** Each test's own device: a request of an earlier test still waiting would take a reply for the same MAC. */
	private String mac;

	/** App.save reuses the database handle of the class's previous test: forget it, as App.launch does. */
	@Before
	public void start() {
		DBSmartDeviceUtils.mSmartDeviceDao = null;
		DBSmartDeviceUtils.mNodeBeanDao = null;
		// The app is pointed at this machine before the server starts, so its requests reach that
		// server.
		App.pointAtThisMachine();
		server = DeviceServer.start();
	}

	private void save(String mac) {
		// Also records the MAC that reached reads the server's state for.
		this.mac = mac;
		App.save(SmartDeviceType.CLEANBODY, mac, "洁身", "");
	}

	/** The row of device class screen `type` once its state query has answered (so a tap opens at once). */
	private static ListView answered(Activity type) {
		// The first entry of the static ActivityDeviceType.mSmartDeviceList is this test's device;
		// state 1 marks its query as answered.
		assertTrue(App.waitFor(() -> ((CleanBodyBean) ActivityDeviceType.mSmartDeviceList.get(0)).state == 1, 15000));
		return rows(type);
	}

	@After
	public void stop() {
		server.stop();
		SystemCenter.getInstance().close();
	}

	/** Home grid cell 4, the device class screen of body cleaners. */
	private static Activity deviceClass(Activity main, int cell) {
		GridView grid = App.tab(main, 0).getView().findViewById(R.id.fragment_home_gv);
		// The cell view is clicked with its index passed as both position and id.
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
		return App.next(main);
	}

	private static ListView rows(Activity type) {
		return ((PullToRefreshListView) type.findViewById(R.id.device_type_list_listview)).getRefreshableView();
	}

	private boolean reached(String key, int value) {
		// Integer.valueOf(value).equals returns false when the key is absent or holds a
		// non-Integer, instead of failing on null.
		return Integer.valueOf(value).equals(server.state(mac).get(key));
	}

	@Test
	public void theBodyScreenShowsTheStateAndSendsEachRemoteAndSetting() {
		save("AC:CF:23:00:00:D1");
		Activity type = deviceClass(App.launch(), 4);
		// Row 1 of the list is the saved device.
		Activity a = App.tapAndFollow(type, answered(type), 1);
		assertTrue(a instanceof CleanBodyActivity);
		assertTrue(App.waitFor(() -> App.texts(a).contains("36.5°C"), 15000));
		assertEquals("2档", ((TextView) a.findViewById(R.id.liuliang)).getText().toString());

		GridView remote = a.findViewById(R.id.gridView);
		View cell = remote.getChildAt(2);
		remote.performItemClick(cell, 2, 2);
		// Cell 2 of the remote grid sends model = 2; the wait also needs the cell's image to be
		// selected.
		assertTrue(App.waitFor(() -> reached("model", 2) && cell.findViewById(R.id.image).isSelected(), 15000));

		a.findViewById(R.id.settingButton).performClick();
		// The setting views exist only after the settings button is pressed; if they never appear,
		// the clicks below fail on a null view.
		App.waitFor(() -> a.findViewById(R.id.suiwenjia) != null, 5000);
		for (int id : new int[]{R.id.suiwenjia, R.id.liuliangjian, R.id.fengwenjia, R.id.zhuowenjia, R.id.wenzhijia,
				R.id.yedeng}) {
			a.findViewById(id).performClick();
		}
		// Together, the six taps leave tempSetting, wind, seat and location at 2 and traffic and
		// light at 0 in the server's state.
		assertTrue(App.waitFor(() -> reached("tempSetting", 2) && reached("traffic", 0) && reached("wind", 2)
				&& reached("seat", 2) && reached("location", 2) && reached("light", 0), 15000));
		// wenzhi and suiwen carry their level as a String tag, so they are compared with "2".
		assertTrue(App.waitFor(() -> "2".equals(a.findViewById(R.id.wenzhi).getTag())
				&& "2".equals(a.findViewById(R.id.suiwen).getTag()) && !a.findViewById(R.id.yedeng).isSelected(), 15000));
	}

	@Test
	public void theHealthScreenReadsTheTimesTheCleanerReports() {
		save("AC:CF:23:00:00:D2");
		Activity type = deviceClass(App.launch(), 4);
		ListView rows = answered(type);
		// Set after the row has answered but before the tap, so the body screen's own query reads
		// it. 100000 s is about 27.8 h, above the 86400 s of a day.
		server.state(mac).put("upTime", 100000); // over 24 h since the last use
		Activity a = App.tapAndFollow(type, rows, 1);
		assertTrue(App.waitFor(() -> App.texts(a).contains("36.5°C"), 15000));
		a.findViewById(R.id.title_right_btn).performClick();
		Activity health = App.next(a);
		assertTrue(health instanceof CleanHealthActivity);
		assertTrue(((TextView) health.findViewById(R.id.notice)).getText().toString().startsWith("亲，距离上次如厕已经超过24小时"));
	}

	@Test
	public void withNoNetworkTheBodyRowShowsTheNetworkNoticeAndTheWaterRowOpensNothing() {
		save("AC:CF:23:00:00:D3");
		App.save(SmartDeviceType.CLEANWATER, "AC:CF:23:00:00:C3", "净水", "");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is off before launch, so neither row's tap reaches the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity main = App.launch();

		Activity body = deviceClass(main, 4);
		rows(body).performItemClick(rows(body).getAdapter().getView(1, null, rows(body)), 1, 1);
		// No wait is needed, because the notice is shown during the click itself.
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(body).getNextStartedActivity());

		// Finishes the body class screen before the water one is opened from the same main
		// activity.
		body.finish();
		Activity water = deviceClass(main, 7);
		rows(water).performItemClick(rows(water).getAdapter().getView(1, null, rows(water)), 1, 1);
		assertNull(shadowOf(water).getNextStartedActivity());
		// The server holds no state for either MAC, so no request went out.
		assertTrue(server.state(mac) == null && server.state("AC:CF:23:00:00:C3") == null);
	}

	@Test
	public void withTheStandInStoppedTheBodyRowEndsInTheSlowNetworkNotice() {
		save("AC:CF:23:00:00:D4");
		// With the server stopped before launch, the row's query can only time out, so the wait
		// allows 120 s.
		server.stop();
		Activity type = deviceClass(App.launch(), 4);
		rows(type).performItemClick(rows(type).getAdapter().getView(1, null, rows(type)), 1, 1);
		assertTrue(App.waitFor(() -> "网络很慢，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 120000));
		assertNull(shadowOf(type).getNextStartedActivity());
	}
}
