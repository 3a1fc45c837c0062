/*
 * Exercises the water cleaner screen against the DeviceServer. openFromDeviceClass saves MAC C1,
 * launches, goes through home cell 7 to the device class screen, waits until the first listed
 * device is online and taps its row. Tests then read values from the screen, change the server's
 * state and wait for the screen's poll to show it, or tap an outlet level and check that the
 * server received it.
 */
package com.aldaza.tech.midi.smart.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.cleanwater.entity.SmartCleanwater;
import com.aldaza.tech.midi.smart.cleanbody.view.CleanBodyActivity;
import com.aldaza.tech.midi.smart.cleanwater.ui.CleanwaterActivityTemp;
import com.aldaza.tech.midi.smart.common.ui.ActivityDeviceType;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.l15.smart_home_library.db.DBSmartDeviceUtils;
import cn.l15.smart_home_library.db.SmartDeviceBean.SmartDeviceType;
import standin.DeviceServer;

/** The water cleaner, from the app's start, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CleanWaterTest {
	private static final String MAC = "AC:CF:23:00:00:C1";
	private DeviceServer server;

	/** App.save reuses the database handle of the class's previous test: forget it, as App.launch does. */
	@Before
	public void newProcess() {
		DBSmartDeviceUtils.mSmartDeviceDao = null;
		DBSmartDeviceUtils.mNodeBeanDao = null;
	}

	@After
	public void stop() {
		// Each test starts server itself, in openFromDeviceClass or in the test body.
		server.stop();
		SystemCenter.getInstance().close();
	}

	/** Home grid cell 7, the row once its state query has marked it online: the water screen. */
	private Activity openFromDeviceClass() {
		App.pointAtThisMachine();
		server = DeviceServer.start();
		App.save(SmartDeviceType.CLEANWATER, MAC, "净水", "");
		Activity main = App.launch();
		GridView grid = App.tab(main, 0).getView().findViewById(R.id.fragment_home_gv);
		grid.performItemClick(grid.getChildAt(7), 7, 7);
		Activity type = App.next(main);
		// The first entry of the static mSmartDeviceList is the saved device; isOnline turns true
		// once its state query is answered.
		assertTrue(App.waitFor(() -> ((SmartCleanwater) ActivityDeviceType.mSmartDeviceList.get(0)).isOnline(), 15000));
		ListView list = ((PullToRefreshListView) type.findViewById(R.id.device_type_list_listview)).getRefreshableView();
		return App.tapAndFollow(type, list, 1);
	}

	private static int shown(Activity a, int id) {
		// Gives the resource id of the ImageView's drawable, for comparison with R.drawable ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theWaterScreenShowsStateUseAndFiltersAndSetsTheOutletLevelBothWays() {
		Activity a = openFromDeviceClass();
		assertTrue(a instanceof CleanwaterActivityTemp);
		// TDS and the 100L figure arrive with the first state reply; the values checked after them
		// need no wait.
		assertTrue(App.waitFor(() -> App.texts(a).contains("150TDS") && App.texts(a).contains("100L"), 15000));
		assertTrue(App.texts(a).contains("进水温度:20°C"));
		assertTrue(App.texts(a).contains("30L"));
		server.state(MAC).put("filterTime", 77); // the filter time that the device reports
		// In the default locale the filter days use the English unit.
		assertTrue(App.waitFor(() -> App.texts(a).contains("77 days"), 15000));

		// The first tap shows the filter details (180 and a 90% rate); the second brings back the
		// view that holds iv_t3.
		a.findViewById(R.id.iv_filter).performClick();
		assertTrue(App.waitFor(() -> App.texts(a).contains("180"), 15000)); // the unit 天 only in Chinese
		assertEquals("90%", ((TextView) a.findViewById(R.id.tv_mian_rate)).getText().toString());
		a.findViewById(R.id.iv_filter).performClick();
		App.waitFor(() -> a.findViewById(R.id.iv_t3) != null, 5000);

		a.findViewById(R.id.iv_t3).performClick();
		// Tapping level 3 sends level = 3 to the server; the icon changes only afterwards.
		assertTrue(App.waitFor(() -> Integer.valueOf(3).equals(server.state(MAC).get("level")), 15000));
		assertTrue(App.waitFor(() -> shown(a, R.id.iv_t3) == R.drawable.t3_selected, 15000)); // once the reply is in

		server.state(MAC).put("level", 4); // set at the device: the poll's refreshTemp event moves the choice
		assertTrue(App.waitFor(() -> shown(a, R.id.iv_t4) == R.drawable.t4_selected, 15000));
		// Only one level is shown as selected, so t3 returns to its normal drawable.
		assertEquals(R.drawable.t3_normal, shown(a, R.id.iv_t3));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void inSimplifiedChineseTheFilterDaysCarryTheirUnit() {
		Activity a = openFromDeviceClass();
		a.findViewById(R.id.iv_filter).performClick();
		assertTrue(App.waitFor(() -> App.texts(a).contains("180天"), 15000));
	}

	@Test
	public void theDevicesTabOpensTheTappedWaterAndBodyScreensAndLeavesNoSpinner() {
		App.pointAtThisMachine();
		server = DeviceServer.start();
		App.save(SmartDeviceType.CLEANWATER, "AC:CF:23:00:00:C2", "净水", "");
		App.save(SmartDeviceType.CLEANWATER, "AC:CF:23:00:00:C4", "厨房净水", "");
		// Saved in this order, the devices tab lists the second water cleaner at index 1 and the
		// body cleaner at index 2.
		App.save(SmartDeviceType.CLEANBODY, "AC:CF:23:00:00:D5", "洁身", "");
		Activity main = App.launch();
		Activity a = App.openFromDevicesTab(main, 1);
		assertTrue(a instanceof CleanwaterActivityTemp);
		// The loading dialog must be gone once the screen is open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(App.waitFor(() -> App.texts(a).containsAll(Arrays.asList("厨房净水", "150TDS")), 15000));
		a.findViewById(R.id.iv_return).performClick();
		// iv_return finishes the water screen; the body screen is then opened from main.
		assertTrue(a.isFinishing());

		Activity body = App.openFromDevicesTab(main, 2);
		assertTrue(body instanceof CleanBodyActivity);
		assertTrue(App.waitFor(() -> App.texts(body).containsAll(Arrays.asList("洁身", "36.5°C")), 15000));
	}
}
