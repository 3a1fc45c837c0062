/*
 * Exercises the settings tab, tab 2 of the main screen, through its list rows and title button.
 * Row 0 holds the vibrate toggle, row 1 checks for a new version, row 2 opens the guide and row 3
 * the about screen. The version tests run against a local version server, or against a bare
 * HttpServer on the same port. They check the offer dialog, the toasts, the queued download and
 * the install intent. The share test drives the share grid and the WX entry activity, and the last
 * tests read back the preference files that the screens write.
 */
package com.aldaza.tech.midi.smart.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.common.ui.ActivityAbout;
import com.aldaza.tech.midi.smart.common.ui.ActivityGuide;
import com.aldaza.tech.midi.smart.common.ui.ActivityShare;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.wxapi.WXEntryActivity;

import standin.VersionServer;

/** The settings tab: share, guide, about, the vibrate switch and the new-version check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Set only by the version tests and null otherwise, which the teardown checks before stopping
	 * it.
	 */
	private VersionServer versions;

	@After
	public void stop() {
		if (versions != null) {
			versions.stop();
		}
		SystemCenter.getInstance().close();
	}

	private static ListView rows(Activity main) {
		return App.tab(main, 2).getView().findViewById(R.id.setting_lv);
	}

	private static void tapRow(Activity main, int row) {
		ListView list = rows(main);
		// getChildAt indexes the rows that are laid out, so row equals the adapter position only
		// while the list sits at its top. The row index is also passed as the item id.
		list.performItemClick(list.getChildAt(row), row, row);
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		App.pointAtThisMachine();
		versions = VersionServer.start();
		Activity main = App.launch();
		tapRow(main, 1);
		// The check answers off the test thread, so this waits up to 15 s for its offer dialog.
		assertTrue(App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修正了一些问题", shadowOf(offer).getMessage().toString());

		// The negative button is the one that starts the download here, as the toast and the
		// queued request below show.
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the main looper's pending work, so the toast from the click is visible to
		// ShadowToast.
		ShadowLooper.idleMainLooper();
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor queued = downloads.query(new DownloadManager.Query());
		// Exactly one request is queued; a second tap or a request left over from earlier would
		// make this 2.
		assertEquals(1, queued.getCount());
		queued.moveToFirst();
		assertEquals("http://127.0.0.1/app/xiaoai/xiaoai.apk", queued.getString(queued.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)));
		// This id ties the completion broadcast below to this request.
		long id = queued.getLong(queued.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));

		// the download manager finishes the download and says so
		shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The broadcast carries the id read above, so the receiver sees the request that was just
		// marked successful.
		main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		ShadowLooper.idleMainLooper();
		// The installer is reached through an ACTION_VIEW intent typed as an APK package, and only
		// its action and type are checked.
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void theSameVersionIsNotOfferedAndAnUnreachableServerIsNoticed() throws Exception {
		App.pointAtThisMachine();
		versions = VersionServer.start();
		versions.setVercode(1); // the app's own versionCode
		Activity main = App.launch();
		tapRow(main, 1);
		// With the served version code equal to the app's, the check ends in a toast and no offer
		// dialog.
		assertTrue(App.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// The field is cleared as well, so the teardown does not stop the server a second time.
		versions.stop();
		versions = null;
		// The same row now reaches no server; the check must report the network and still offer
		// nothing.
		tapRow(main, 1);
		assertTrue(App.waitFor(() -> "当前网络不给力".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aVersionFileThatIsMissingOrUnreadableOffersNothingAndStopsNothing() throws Exception {
		App.pointAtThisMachine();
		// Collects exceptions from any thread, since a throw on the check's background thread
		// would not otherwise reach JUnit.
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		// Kept so the finally block can restore it for later tests.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		// Counts answered requests, so each round knows when the app's new request has been
		// served.
		AtomicInteger served = new AtomicInteger();
		String[] page = {""}; // a web server without the version file: 404, empty or as a page
		// Bound to the version server's port on loopback, so the app, pointed at this machine,
		// reaches this server instead.
		HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), VersionServer.PORT), 0);
		web.createContext("/", exchange -> {
			byte[] body = page[0].getBytes("UTF-8");
			// Every reply is a 404. For an empty body, the length -1 tells HttpServer to send no
			// body at all; otherwise the exact byte count is sent.
			exchange.sendResponseHeaders(404, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			served.incrementAndGet();
		});
		web.start();
		try {
			Activity main = App.launch();
			// Two rounds: a 404 with no body and a 404 carrying an HTML page. Each must leave no
			// dialog and no crash.
			for (String body : new String[]{"", "<h1>404 Not Found</h1>"}) {
				page[0] = body;
				// The count before the tap; the wait passes only when a newer request arrives.
				int asked = served.get();
				tapRow(main, 1);
				assertTrue(App.waitFor(() -> served.get() > asked, 15000));
				// The condition never holds, so this just waits the full second for the reply to
				// reach the screen.
				App.waitFor(() -> false, 1000); // the reply reaches the screen
				assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
				assertEquals(Arrays.asList(), crashes);
			}
		} finally {
			// stop(0) closes the server without waiting for open exchanges.
			web.stop(0);
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void aShareGoesOutAndWeChatAnswersThroughWXEntryActivity() {
		App.pointAtThisMachine();
		Activity main = App.launch();
		// Tab 2's title button opens the share screen.
		App.tab(main, 2).getView().findViewById(R.id.title_right_btn).performClick();
		Activity share = App.next(main);
		assertTrue(share instanceof ActivityShare);
		GridView grid = share.findViewById(R.id.share_gv);

		// The success toast for this target comes only after the main looper runs the posted work.
		grid.performItemClick(grid.getChildAt(2), 2, 2); // 新浪微博
		assertEquals("开始分享", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// For position 0 the answer comes through a new activity, whose start, toast and finish
		// are checked below.
		grid.performItemClick(grid.getChildAt(0), 0, 0); // 微信: WeChat answers through the app's entry screen
		assertEquals("开始分享", ShadowToast.getTextOfLatestToast());
		Activity entry = App.next(share);
		assertTrue(entry instanceof WXEntryActivity);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
	}

	@Test
	public void theGuidePagesAndKeepsItsFlagAndAboutShowsTheVersion() {
		App.pointAtThisMachine();
		Activity main = App.launch();
		tapRow(main, 2);
		Activity guide = App.next(main);
		assertTrue(guide instanceof ActivityGuide);
		ViewPager pages = guide.findViewById(R.id.guide_vp);
		// The guide has three pages; index 2 is the last.
		assertEquals(3, pages.getAdapter().getCount());
		pages.setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		// On the last page the third dot shows the white image, marking it as current.
		assertEquals(R.drawable.guide_dot_white, shadowOf(((android.widget.ImageView) guide.findViewById(R.id.guide_dot3_iv)).getDrawable()).getCreatedFromResId());
		// Back finishes the guide and stores FirstRun as false. The read's default of true makes a
		// missing key fail the check.
		guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(guide.isFinishing());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("GlobalPrefs", Context.MODE_PRIVATE).getBoolean("FirstRun", true));

		tapRow(main, 3);
		Activity about = App.next(main);
		assertTrue(about instanceof ActivityAbout);
		// The about screen's texts include the version name.
		assertTrue(App.texts(about).contains("1.0"));
	}

	@Test
	public void theVibrateSwitchIsKeptAndSilencesTheClicks() {
		App.pointAtThisMachine();
		Activity main = App.launch();
		ToggleButton vibrate = rows(main).getChildAt(0).findViewById(R.id.setting_list_action);
		// On a fresh install the switch starts checked.
		assertTrue(vibrate.isChecked());
		vibrate.performClick();
		ShadowLooper.idleMainLooper();
		// The read's default of true makes a missing write fail, so this proves the switch stored
		// false.
		assertFalse(main.getSharedPreferences("SystemPrefs", Context.MODE_PRIVATE).getBoolean("Vibrate", true));

		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		// Advances the looper by a second so any vibration from the toggle tap has run out; the
		// next check then sees only the title click.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertFalse(shadowOf(vibrator).isVibrating());
		// This click vibrates only while the setting is on; with it off, the vibrator stays idle.
		App.tab(main, 2).getView().findViewById(R.id.title_right_btn).performClick(); // a vibrating click
		assertFalse(shadowOf(vibrator).isVibrating());

		// Switching tabs, then reading tab 2's list again, shows the switch rebuilt from the
		// stored value.
		App.tab(main, 0); // back on the tab, the switch shows the kept state
		assertFalse(((ToggleButton) rows(main).getChildAt(0).findViewById(R.id.setting_list_action)).isChecked());
	}
}
