package com.aldaza.tech.midi.smart.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.net.SystemCenterTest;
import com.aldaza.tech.midi.smart.plug86.entity.SmartPlug86;
import com.aldaza.tech.midi.smart.plug86.ui.ActivityPlug86;
import com.aldaza.tech.midi.smart.widget.DialogModifyPwd;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.l15.smart_home_library.db.DBSmartDeviceUtils;
import cn.l15.smart_home_library.db.SmartDeviceBean;
import cn.l15.smart_home_library.db.SmartDeviceBean.SmartDeviceType;
import standin.DeviceServer;

/** The devices tab (FragmentDeviceList): saved devices, online state, refresh, edit mode, passwords. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

	private DeviceServer server;

	@Before
	public void newDatabase() {
		// App.save opens the database of the test before, when an earlier test of this JVM left it open
		DBSmartDeviceUtils.mSmartDeviceDao = null;
	}

	@After
	public void stop() {
		server.stop();
		SystemCenter.getInstance().close();
	}

	private static PullToRefreshListView devicesTab(Activity main) {
		return App.tab(main, 1).getView().findViewById(R.id.fragment_device_list_listview);
	}

	private static void back(Activity main) {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void savedDevicesShowOnlineStateRefreshOnPullAndAreDeletedInEditMode() {
		App.pointAtThisMachine();
		server = DeviceServer.start();
		App.save(SmartDeviceType.PLUG86, "AC:CF:23:00:00:09", "插座A", "");
		App.save(SmartDeviceType.WARM, "AC:CF:23:00:00:0A", "取暖器B", "");
		Ui.noNetwork();
		Activity main = App.launch();
		PullToRefreshListView tab = devicesTab(main);
		ListView list = tab.getRefreshableView();
		assertEquals(Arrays.asList("插座A", "取暖器B"), Ui.names(list));
		assertTrue(App.waitFor(() -> Ui.online(list).equals(Arrays.asList("off", "off")), 10000));

		Ui.mobile();
		Ui.pull(tab);
		assertTrue(App.texts(main).contains("正在刷新..."));
		assertTrue(App.waitFor(() -> Ui.online(list).equals(Arrays.asList("on", "on")), 15000));
		assertTrue(App.waitFor(() -> !App.texts(main).contains("正在刷新..."), 5000));

		// edit mode: delete the plug, confirm
		Ui.titleRight(tab.getRootView(), R.id.fragment_device_list_title);
		assertTrue(FragmentDeviceList.mEditState);
		assertTrue(App.waitFor(() -> !App.texts(main).contains("+ 添加设备"), 2000));
		list.getChildAt(1).findViewById(R.id.device_delete_btn).performClick();
		App.waitFor(() -> Ui.names(list).size() == 1, 2000);
		assertEquals(Collections.singletonList("取暖器B"), Ui.names(list));
		Ui.titleRight(tab.getRootView(), R.id.fragment_device_list_title);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simple_tip_sure_btn).performClick();
		assertFalse(FragmentDeviceList.mEditState);
		assertNull(Ui.saved("AC:CF:23:00:00:09"));
		// the 86 plug's push registration is withdrawn at the stand-in
		assertTrue(App.waitFor(() -> Integer.valueOf(0).equals(server.state("ac:cf:23:00:00:09").get("remote")), 15000));

		// the back key leaves edit mode instead of leaving the app
		Ui.titleRight(tab.getRootView(), R.id.fragment_device_list_title);
		assertTrue(App.waitFor(() -> list.getChildAt(1).findViewById(R.id.device_delete_btn).isShown(), 2000));
		back(main);
		App.waitFor(() -> !FragmentDeviceList.mEditState, 2000);
		assertFalse(FragmentDeviceList.mEditState);
		assertFalse(main.isFinishing());
		assertTrue(App.waitFor(() -> App.texts(main).contains("+ 添加设备"), 2000));
		assertFalse(list.getChildAt(1).findViewById(R.id.device_delete_btn).isShown());
		assertEquals(Collections.singletonList("取暖器B"), Ui.names(list));
	}

	/** Types into the password prompt and taps its sure button. */
	private static void enter(Dialog prompt, String pwd) {
		((EditText) prompt.findViewById(R.id.modify_pwd_input_edit_text)).setText(pwd);
		prompt.findViewById(R.id.modify_pwd_input_sure_btn).performClick();
	}

	private static void tap(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	@Test
	public void aLockedDeviceAsksItsPasswordAndRefusalsAreShown() {
		App.pointAtThisMachine();
		server = DeviceServer.start();
		SmartDeviceBean locked = App.save(SmartDeviceType.PLUG86, "AC:CF:23:00:00:11", "锁定插座", "123456");
		locked.setSmartdevice_find(1); // found on the LAN with its password, not yet unlocked
		new DBSmartDeviceUtils(RuntimeEnvironment.getApplication()).updateSmartDevice(locked);
		App.save(SmartDeviceType.PLUG86, "AC:CF:23:00:00:12", "插座B", "");
		Activity main = App.launch();
		// another phone set the password 111111 on 插座B
		SmartPlug86 other = new SmartPlug86();
		other.setMacStr("AC:CF:23:00:00:12");
		other.setSmartType(SmartDeviceType.PLUG86);
		other.setSmartdevice_pwd("111111");
		SystemCenterTest.Result first = new SystemCenterTest.Result();
		SystemCenter.getInstance().queryPlug86Online(other, first);
		assertTrue(App.waitFor(() -> "ok".equals(first.what), 10000));

		ListView list = devicesTab(main).getRefreshableView();
		// the list's queries of its shown devices, the one a second after it opens included, are answered
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertTrue(App.waitFor(() -> Ui.online(list).equals(Arrays.asList("on", "off")), 10000));
		tap(list, 1);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof DialogModifyPwd && prompt.isShowing());
		enter(prompt, "12345");
		assertEquals("密码格式错误，请输入6位密码", ShadowToast.getTextOfLatestToast());
		enter(prompt, "654321");
		assertEquals("设备密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(prompt.isShowing());
		enter(prompt, "123456");
		App.waitFor(() -> "密码正确".equals(ShadowToast.getTextOfLatestToast()), 2000);
		assertFalse(prompt.isShowing());
		assertEquals("密码正确", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Ui.saved("AC:CF:23:00:00:11").getSmartdevice_find());
		tap(list, 1);
		android.content.Intent plug = Ui.opens(main);
		assertEquals(ActivityPlug86.class.getName(), plug.getComponent().getClassName());
		assertEquals(0, plug.getIntExtra(ActivityPlug86.class.getName(), -1));

		// the device refuses the app's (empty) password of 插座B
		tap(list, 2);
		// (40 s: a password-error reply matches any request to the device, and a background query in
		// flight may take it, leaving this request to its resend after 30 s)
		assertTrue(App.waitFor(() -> "设备密码错误".equals(ShadowToast.getTextOfLatestToast()), 40000));
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogModifyPwd);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// the password typed is kept and sent with the next tap
		enter(ShadowDialog.getLatestDialog(), "111111");
		assertTrue(Ui.toast("密码正确"));
		assertEquals("111111", Ui.saved("AC:CF:23:00:00:12").getSmartdevice_pwd());
		tap(list, 2);
		assertTrue(App.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 70000));
		assertEquals(1, Ui.opens(main).getIntExtra(ActivityPlug86.class.getName(), -1));

		Ui.noNetwork();
		tap(list, 2);
		assertTrue(Ui.toast("网络未连接"));
	}
}
