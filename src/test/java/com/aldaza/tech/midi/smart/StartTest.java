/*
 * Launches the app with its addresses pointed at this machine and checks the main screen: its
 * three tab labels, the fragment each tab hosts, that a volume key is not consumed, and that only
 * the second of two back presses finishes the activity.
 */
package com.aldaza.tech.midi.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.aldaza.tech.midi.smart.common.ui.ActivityMain;
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;
import com.aldaza.tech.midi.smart.common.ui.FragmentHome;
import com.aldaza.tech.midi.smart.common.ui.FragmentSetting;
import com.aldaza.tech.midi.smart.net.SystemCenter;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void closeSockets() {
		// The SystemCenter instance is process-wide, so it is closed after each test instead of
		// being carried into the next one.
		SystemCenter.getInstance().close();
	}

	@Test
	public void splashOpensTheMainScreenWhoseTabsSwitchAndBackTwiceExits() {
		App.pointAtThisMachine();
		Activity main = App.launch();
		assertTrue(main instanceof ActivityMain);
		assertTrue(App.texts(main).containsAll(java.util.Arrays.asList("首页", "设备", "设置")));

		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		Class<?>[] fragments = { FragmentHome.class, FragmentDeviceList.class, FragmentSetting.class };
		// Goes from the last tab down to the first; fragments[i] is the class expected in
		// realtabcontent once tab i is current.
		for (int i = 2; i >= 0; i--) {
			tabs.setCurrentTab(i);
			// The tab switch commits its fragment through the main looper, so the looper is idled
			// before the fragment is looked up.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(fragments[i], ((FragmentActivity) main).getSupportFragmentManager()
					.findFragmentById(R.id.realtabcontent).getClass());
		}

		// the volume keys are left to the system
		assertTrue(!main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// The first back press must leave the activity open; the second one, sent right after,
		// finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(!main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
