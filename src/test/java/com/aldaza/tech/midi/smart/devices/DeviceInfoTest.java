/*
 * Tests the device information screen against a local DeviceServer. Small helpers tap the device
 * picture and a popup button, walk the gallery pick and crop results, fill the name and press
 * save. The first test renames a plug and gives it a gallery picture, then checks the database,
 * the stored bitmap, the server's "remote" state and the renamed row in the devices tab. The
 * second test has the camera return nothing and a blank name refused. It then saves a LAN-found
 * device with a password, which is accepted only after DialogModifyPwd gets the right password,
 * and the name, icon and password are all stored.
 */
package com.aldaza.tech.midi.smart.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.utils.FileUtil;
import com.aldaza.tech.midi.smart.widget.DialogModifyPwd;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.l15.smart_home_library.db.DBSmartDeviceUtils;
import cn.l15.smart_home_library.db.SmartDeviceBean;
import cn.l15.smart_home_library.db.SmartDeviceBean.SmartDeviceType;
import standin.DeviceServer;

/** Device information (ActivityDevicceInformation), opened by a long press in the devices tab. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	private DeviceServer server;

	@Before
	public void newDatabase() {
		// App.save opens the database of the test before, when an earlier test of this JVM left it open
		DBSmartDeviceUtils.mSmartDeviceDao = null;
	}

	/**
	 * Stops the server and closes the SystemCenter singleton, which outlives each test in the JVM.
	 */
	@After
	public void stop() {
		server.stop();
		SystemCenter.getInstance().close();
	}

	/**
	 * The devices tab is tab index 1, and getRefreshableView returns the inner ListView, whose
	 * position 0 is the pull header, so the first saved device is row 1.
	 */
	private static ListView devices(Activity main) {
		return ((PullToRefreshListView) App.tab(main, 1).getView().findViewById(R.id.fragment_device_list_listview))
				.getRefreshableView();
	}

	/** Taps the device picture and then the popup's button `button`. */
	private static void picture(Activity info, int button) {
		info.findViewById(R.id.plug_info_icon).performClick();
		// The popup is found as the application's latest popup window, so it must be read right
		// after the icon click.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(button).performClick();
	}

	/** Picks a picture in the gallery and crops it. */
	private static void fromGallery(Activity info) {
		picture(info, R.id.btn_pick_photo);
		// getNextStartedActivity takes the intent off the queue, so the next call after the
		// gallery result sees the crop request.
		Intent gallery = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.parse("content://media/external/images/media/7"), crop.getData());
		// The crop result returns the picture as a bitmap in the "data" extra, 150 by 150 pixels
		// here.
		Bitmap cut = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cut));
	}

	private static void name(Activity info, String name) {
		((EditText) info.findViewById(R.id.plug_info_name_edittext)).setText(name);
	}

	private static void save(Activity info) {
		info.findViewById(R.id.plug_info_save_btn).performClick();
	}

	@Test
	public void aDeviceIsRenamedAndGetsAPictureFromTheGallery() {
		App.pointAtThisMachine();
		server = DeviceServer.start();
		App.save(SmartDeviceType.PLUG86, "AC:CF:23:00:00:09", "插座A", "");
		Activity main = App.launch();
		Activity info = Ui.longPress(main, devices(main), 1);
		// An empty saved password shows as 未设置密码.
		assertTrue(App.texts(info).containsAll(Arrays.asList("设备信息", "插座A", "AC:CF:23:00:00:09", "未设置密码")));

		fromGallery(info);
		name(info, "客厅插座");
		save(info);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(info.isFinishing());

		SmartDeviceBean saved = Ui.saved("AC:CF:23:00:00:09");
		assertEquals("客厅插座", saved.getSmartdevice_name());
		// FileUtil loads a bitmap from the saved icon value, so the cropped picture was stored.
		assertNotNull(FileUtil.getInstance().getBitmap(saved.getSmartdevice_icon()));
		// saving an 86 plug registers the phone for its push messages at the stand-in
		assertTrue(App.waitFor(() -> Integer.valueOf(1).equals(server.state("ac:cf:23:00:00:09").get("remote")), 15000));
		// The names are read after switching to tab 0 and then back to tab 1 through devices().
		App.tab(main, 0);
		assertEquals(Arrays.asList("客厅插座"), Ui.names(devices(main)));
	}

	@Test
	public void anEmptyNameIsRefusedAndAFoundDeviceAsksItsPassword() {
		App.pointAtThisMachine();
		server = DeviceServer.start();
		App.save(SmartDeviceType.PLUG86, "AC:CF:23:00:00:09", "插座A", "");
		SmartDeviceBean locked = App.save(SmartDeviceType.PLUG86, "AC:CF:23:00:00:11", "锁定插座", "123456");
		// Find flag 1 together with a saved password makes the screen ask for the password on
		// save; the next line writes the change to the database.
		locked.setSmartdevice_find(1);
		new DBSmartDeviceUtils(RuntimeEnvironment.getApplication()).updateSmartDevice(locked);
		Activity main = App.launch();
		ListView list = devices(main);

		Activity info = Ui.longPress(main, list, 1);
		// the camera wrote no photo
		picture(info, R.id.btn_take_photo);
		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(info).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
		// A name of two spaces is refused like an empty one, the screen stays open and the
		// database keeps the old name.
		name(info, "  ");
		save(info);
		assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(info.isFinishing());
		assertEquals("插座A", Ui.saved("AC:CF:23:00:00:09").getSmartdevice_name());

		info = Ui.longPress(main, list, 2);
		assertTrue(App.texts(info).contains("******"));
		fromGallery(info);
		name(info, "书房插座");
		save(info);
		// Saving the found, locked device opens DialogModifyPwd instead of finishing the screen.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof DialogModifyPwd && prompt.isShowing());
		((EditText) prompt.findViewById(R.id.modify_pwd_input_edit_text)).setText("654321");
		prompt.findViewById(R.id.modify_pwd_input_sure_btn).performClick();
		assertEquals("设备密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(info.isFinishing());
		((EditText) prompt.findViewById(R.id.modify_pwd_input_edit_text)).setText("123456");
		prompt.findViewById(R.id.modify_pwd_input_sure_btn).performClick();
		// The screen finishes asynchronously after the right password, so the test waits up to 5 s
		// before asserting it.
		App.waitFor(info::isFinishing, 5000);
		assertTrue(info.isFinishing());
		SmartDeviceBean unlocked = Ui.saved("AC:CF:23:00:00:11");
		assertEquals("书房插座", unlocked.getSmartdevice_name());
		assertNotNull(FileUtil.getInstance().getBitmap(unlocked.getSmartdevice_icon()));
		assertEquals("123456", unlocked.getSmartdevice_pwd());
	}
}
