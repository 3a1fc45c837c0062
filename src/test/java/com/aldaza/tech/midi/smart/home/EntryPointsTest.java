/*
 * Tests the login screen and the push receiver under Robolectric, with no DeviceServer. The login
 * helper starts ActivityLogin from the main screen and fills in the user and password. With the
 * right credentials and both boxes checked, login shows a success toast, moves to ActivityAbout
 * and finishes; a second start then shows the remembered values and moves on by itself. A wrong
 * password gives an error toast, starts nothing and is not remembered. A JPush custom-message
 * broadcast, with the app's package as its category, leads to exactly one log entry under the tag
 * "devuser".
 */
package com.aldaza.tech.midi.smart.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.common.ui.ActivityAbout;
import com.aldaza.tech.midi.smart.common.ui.ActivityLogin;
import com.aldaza.tech.midi.smart.net.SystemCenter;

/**
 * The login screen (nothing in the app opens it: it is started as the app would start it) and
 * the push receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

	/**
	 * Only SystemCenter is closed, as these tests start no DeviceServer.
	 */
	@After
	public void stop() {
		SystemCenter.getInstance().close();
	}

	private static Activity login(Activity main, String user, String password) {
		// App.start opens ActivityLogin directly from main's context; the helper returns it with
		// both fields filled but nothing pressed.
		Activity login = App.start(new Intent(main, ActivityLogin.class));
		((EditText) login.findViewById(R.id.et_zh)).setText(user);
		((EditText) login.findViewById(R.id.et_mima)).setText(password);
		return login;
	}

	@Test
	public void theKnownUserLogsInToAboutAndIsRememberedAndLoggedInAgain() {
		App.pointAtThisMachine();
		Activity main = App.launch();
		Activity login = login(main, "testuser", "123");
		((CheckBox) login.findViewById(R.id.cb_mima)).setChecked(true);
		((CheckBox) login.findViewById(R.id.cb_auto)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(App.next(login) instanceof ActivityAbout);
		assertTrue(login.isFinishing());

		// The second start fills the user and password from the remembered values and, with auto
		// login checked, moves on to ActivityAbout.
		Activity again = App.start(new Intent(main, ActivityLogin.class));
		assertEquals("testuser", ((EditText) again.findViewById(R.id.et_zh)).getText().toString());
		assertEquals("123", ((EditText) again.findViewById(R.id.et_mima)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_auto)).isChecked());
		assertTrue(App.next(again) instanceof ActivityAbout); // logged in at once
	}

	@Test
	public void wrongCredentialsAreRefusedAndNotRemembered() {
		App.pointAtThisMachine();
		Activity main = App.launch();
		Activity login = login(main, "testuser", "321");
		((CheckBox) login.findViewById(R.id.cb_mima)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("用户名或密码错误，请重新登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());

		Activity again = App.start(new Intent(main, ActivityLogin.class));
		// After a refused login the password field is empty on the next start and nothing is
		// started.
		assertEquals("", ((EditText) again.findViewById(R.id.et_mima)).getText().toString());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void aPushMessageReachesTheReceiverTheManifestRegisters() {
		App.pointAtThisMachine();
		Activity main = App.launch();
		// Clearing the log first makes the count at the end cover only this broadcast.
		ShadowLog.clear();
		// as the push service hands a custom message to the app
		main.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(main.getPackageName()));
		// Idling the main looper delivers the broadcast to the receiver before the log is counted.
		ShadowLooper.idleMainLooper();
		assertEquals(1, ShadowLog.getLogsForTag("devuser").size());
	}
}
