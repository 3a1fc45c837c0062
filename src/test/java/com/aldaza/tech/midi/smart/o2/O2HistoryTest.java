/*
 * Reaches the O2 unit's history through the history button a list row shows while the unit is
 * offline. It then checks the history chart, a day's detail lists, the per-period chart and the
 * way on to the control screen. The network is taken away while a list is built, so the row's
 * online query fails and the button appears. It is given back before the history loads from the
 * local device server. Setup saves one unit into a fresh database under a MAC of its own; teardown
 * stops the server and closes the app's sockets for the next test.
 */
package com.aldaza.tech.midi.smart.o2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.o2.ui.ActivityO2Control;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.svenkapudija.fancychart.FancyChart;
import com.svenkapudija.fancychart.data.Point;

import cn.l15.smart_home_library.db.SmartDeviceBean.SmartDeviceType;
import standin.DeviceServer;

/**
 * The O2 unit's history, opened by the history button that a list row shows while the unit is
 * offline (here: the list's online query found no network), then its detail data and chart.
 */
@RunWith(RobolectricTestRunner.class)
public class O2HistoryTest {
	/**
	 * Static, so it keeps counting across the instances JUnit creates, one per test method.
	 */
	private static int tests;
	/**
	 * A unit of its own per test: a request of the test before that the stopped stand-in left
	 * unanswered still waits (up to 90 s) for its reply and would take this test's.
	 */
	private final String mac = String.format("AC:CF:23:00:09:%02X", ++tests);

	private DeviceServer server;

	@Before
	public void start() {
		O2Steps.newDatabase();
		App.pointAtThisMachine();
		server = DeviceServer.start();
		// Saved into the new database before any test launches the app.
		App.save(SmartDeviceType.O2, mac, "制氧机", "");
	}

	@After
	public void stop() {
		server.stop();
		O2Steps.closeSockets();
	}

	/** Taps the history button of the list's first device and returns the history screen. */
	private static Activity tapHistory(Activity list, PullToRefreshListView pull) {
		ListView rows = pull.getRefreshableView();
		// The row is built fresh by the adapter for position 1, the first device, so the button is
		// found even when that row is not laid out.
		View button = rows.getAdapter().getView(1, null, rows).findViewById(R.id.o2_history_btn);
		// The button shows only for an offline unit, so this fails if the list's online query
		// succeeded.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// Runs the click's posted work, so App.next finds the history screen.
		ShadowLooper.idleMainLooper();
		return App.next(list);
	}

	private static Activity historyFromDevicesTab(Activity main) {
		View tab = App.tab(main, 1).getView();
		return tapHistory(main, (PullToRefreshListView) tab.findViewById(R.id.fragment_device_list_listview));
	}

	@Test
	public void theDevicesTabShowsTheRecordsOnTheChartAndADaysDetailWithItsChart() {
		Activity main = App.launch();
		// Network off while tab 1 builds its list, so the row marks the unit offline; it is given
		// back before the history loads.
		O2Steps.network(false);
		App.tab(main, 1);
		O2Steps.network(true);
		Activity history = historyFromDevicesTab(main);
		FancyChart chart = history.findViewById(R.id.o2_history_chart);
		assertTrue(App.waitFor(() -> O2Steps.points(chart).size() == 3, 15000));
		List<Point> points = O2Steps.points(chart);
		// the stand-in's three days up to today, 3, 2 and 1 hours, at the end of the 30 days
		assertEquals(27, points.get(0).x);
		assertEquals(3f, points.get(0).y, 0.01f);
		assertEquals(29, points.get(2).x);
		assertEquals(1f, points.get(2).y, 0.01f);

		// The bottom-right corner lands on the last slot, which opens that day's detail.
		O2Steps.touch(chart, chart.getWidth() - 1, chart.getHeight() - 1); // today's point
		Activity detail = App.next(history);
		Calendar today = Calendar.getInstance();
		// The title date uses a two-digit month and day; Calendar months start at 0, hence the +1.
		String day = String.format("%02d月%02d日", today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE));
		assertTrue(App.waitFor(() -> App.texts(detail).containsAll(List.of(day, "08:00-12:00", "120", "16:00-20:00")), 15000));
		detail.findViewById(R.id.o2_detail_next_date_iv).performClick();
		// Today is the last day with records, so stepping forward is refused with a toast.
		assertEquals("后一天无记录", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.o2_switch_xueyang_fl).performClick();
		assertTrue(App.waitFor(() -> App.texts(detail).containsAll(List.of("96%", "94%", "查看详情")), 15000));
		ListView rows = detail.findViewById(R.id.o2_detail_result_lv);
		// The link on the first result row opens the chart for that period.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.o2_detail_result_switch_tv).performClick();
		ShadowLooper.idleMainLooper();
		Activity dayChart = App.next(detail);
		FancyChart minutes = dayChart.findViewById(R.id.o2_detail_chart_chart);
		assertTrue(App.waitFor(() -> O2Steps.points(minutes).size() == 3, 15000));
		assertEquals(97f, O2Steps.points(minutes).get(0).y, 0.01f);
		assertTrue(App.texts(dayChart).contains("血氧饱和度：%"));
	}

	@Test
	public void theDeviceClassScreenShowsTheRecordsAndItsTitleButtonOpensTheUnit() {
		Activity main = App.launch();
		O2Steps.network(false);
		// Grid cell 2 is the O2 class. The network is off while its class screen builds its list.
		GridView grid = App.tab(main, 0).getView().findViewById(R.id.fragment_home_gv);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Activity type = App.next(main);
		O2Steps.network(true);
		Activity history = tapHistory(type, (PullToRefreshListView) type.findViewById(R.id.device_type_list_listview));
		FancyChart chart = history.findViewById(R.id.o2_history_chart);
		assertTrue(App.waitFor(() -> O2Steps.points(chart).size() == 3, 15000));

		// The title button leads from the history to the unit's control screen, which loads a
		// reading and shows the saved name.
		history.findViewById(R.id.o2_title_switch_iv).performClick();
		Activity o2 = App.next(history);
		assertTrue(o2 instanceof ActivityO2Control);
		assertTrue(App.waitFor(() -> App.texts(o2).contains("98"), 15000));
		assertTrue(App.texts(o2).contains("制氧机"));
	}

	@Test
	public void withoutNetworkTheHistorySaysSoAndItsTabsHaveNoData() {
		Activity main = App.launch();
		// With no network when the history opens, a toast says so and the chart stays empty.
		O2Steps.network(false);
		Activity history = historyFromDevicesTab(main);
		assertEquals(history.getString(R.string.net_not_connect), ShadowToast.getTextOfLatestToast());
		assertEquals(0, O2Steps.points((FancyChart) history.findViewById(R.id.o2_history_chart)).size());
		// Each data tab then reports by its own toast that it has nothing to show.
		history.findViewById(R.id.o2_switch_xueyang_fl).performClick();
		assertEquals("暂无血氧数据", ShadowToast.getTextOfLatestToast());
		history.findViewById(R.id.o2_switch_xinlv_fl).performClick();
		assertEquals("暂无心率数据", ShadowToast.getTextOfLatestToast());
		history.findViewById(R.id.o2_switch_all_fl).performClick();
		assertEquals("暂无累计数据", ShadowToast.getTextOfLatestToast());
	}
}
