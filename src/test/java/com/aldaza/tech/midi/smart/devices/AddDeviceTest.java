package com.aldaza.tech.midi.smart.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.aldaza.tech.midi.smart.App;
import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.common.ui.ActivityDevicceInformation;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.espressif.iot.esptouch.EsptouchTask;
import com.example.smartlinklib.SmartLinkManipulator;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.l15.smart_home_library.db.SmartDeviceBean;
import cn.l15.smart_home_library.db.SmartDeviceBean.SmartDeviceType;
import standin.DeviceServer;

/** Adding a device (ActivityAddDevice): its Wi-Fi configuration, the device saved and listed. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

	private DeviceServer server;

	@After
	public void stop() {
		EsptouchTask.setFoundDevice(null);
		SmartLinkManipulator.setFoundModule(null, null);
		server.stop();
		SystemCenter.getInstance().close();
		Ui.closeFindSocket();
	}

	/** Opens the add screen from the home tab's title (even i), the devices list's footer (i 1) or the devices tab's add entry. */
	private static Activity openAdd(Activity main, int i) {
		if (i % 2 == 0) {
			Ui.titleRight(App.tab(main, 0).getView(), R.id.fragment_home_title);
		} else if (i == 1) {
			ListView list = ((PullToRefreshListView) App.tab(main, 1).getView()
					.findViewById(R.id.fragment_device_list_listview)).getRefreshableView();
			list.getChildAt(list.getChildCount() - 1).performClick();
		} else {
			App.tab(main, 1).getView().findViewById(R.id.fragment_device_list_add_tv).performClick();
		}
		return App.next(main);
	}

	/** Taps the title's next button. */
	private static void next(Activity add) {
		Ui.titleRight(add.getWindow().getDecorView(), R.id.add_device_title);
	}

	/** Types into the Wi-Fi step's fields (a null name leaves the field as it is). */
	private static void type(Activity add, String wifiName, String wifiPwd) {
		if (wifiName != null) {
			((EditText) add.findViewById(R.id.add_plug_ssid_edittext)).setText(wifiName);
		}
		((EditText) add.findViewById(R.id.add_plug_ssid_pwd_edittext)).setText(wifiPwd);
	}

	/** Picks the spinner entry, goes to the Wi-Fi step, types the Wi-Fi password and goes on. */
	private static void fill(Activity add, int type, String wifiPwd) {
		((Spinner) add.findViewById(R.id.add_plug_device_type_spinner)).setSelection(type);
		next(add);
		type(add, null, wifiPwd);
		next(add);
	}

	/** Confirms the configuration notice. */
	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simple_tip_sure_btn).performClick();
	}

	/** An SCI (HF) module answers the configuration; the stand-in sends its ack and its LAN find reply as `reported`. */
	private void hfModuleAnswers(String mac, int reported) throws Exception {
		hfModuleAcks(mac);
		server.announce(reported, mac, "module");
	}

	private void hfModuleAcks(String mac) throws Exception {
		assertTrue(App.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("HF"), 15000));
		server.configAck(mac);
		assertTrue(App.waitFor(() -> ("第二步成功:" + mac).equals(ShadowToast.getTextOfLatestToast()), 15000));
	}

	@Test
	public void eachOfferedTypeIsConfiguredSavedAndListed() throws Exception {
		App.pointAtThisMachine();
		server = DeviceServer.start();
		Activity main = App.launch();
		// spinner entry -> saved type, name; entries 0..2 are SCI (HF) modules with their frame type byte
		Object[][] types = {{SmartDeviceType.DETECTOR, "新添加检测仪", 6}, {SmartDeviceType.AIR, "新添加空气净化器", 7},
				{SmartDeviceType.O2, "新添加制氧机", 8}, {SmartDeviceType.PLUG86, "新添加插座"},
				{SmartDeviceType.WARM, "新添加取暖器"}, {SmartDeviceType.WALLSWITCH, "新添加墙壁开关"},
				{SmartDeviceType.DETECTOR, "新添加检测仪2代"}, {SmartDeviceType.CLEANWATER, "新添加净水器"},
				{SmartDeviceType.CLEANBODY, "新添加洁身器"}, {SmartDeviceType.ANTIGAME, "新添加防沉迷"}};
		for (int i = 0; i < types.length; i++) {
			String mac = String.format("ac:cf:23:00:01:%02x", i);
			// the phone is on the Wi-Fi that it hands to the device; it leaves it after the run, since
			// the app sends to a device on its own Wi-Fi over the LAN, which the stand-in does not serve
			Ui.wifi("home");
			Activity add = openAdd(main, i);
			fill(add, i, "12345678");
			if (types[i].length == 3) {
				SmartLinkManipulator.setFoundModule(mac.replace(":", ""), "127.0.0.1");
				confirm();
				hfModuleAnswers(mac, (Integer) types[i][2]);
			} else {
				EsptouchTask.setFoundDevice(mac.replace(":", ""));
				confirm();
			}
			assertTrue(App.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null, 15000));
			Activity info = App.next(add);
			Ui.mobile();
			assertTrue(info instanceof ActivityDevicceInformation);
			assertTrue(add.isFinishing());
			assertTrue(App.texts(info).containsAll(Arrays.asList(types[i][1], mac)));
			SmartDeviceBean saved = Ui.saved(mac);
			assertEquals(types[i][0], saved.getSmartType());
			// the wall switch keeps its MAC in the Wi-Fi name's field
			assertEquals(types[i][0] == SmartDeviceType.WALLSWITCH ? mac : "home", saved.getSmartdevice_ssid());
		}
		App.tab(main, 0);
		ListView list = ((PullToRefreshListView) App.tab(main, 1).getView()
				.findViewById(R.id.fragment_device_list_listview)).getRefreshableView();
		List<String> names = Ui.names(list);
		for (Object[] type : types) {
			assertTrue(names + " lacks " + type[1], names.contains(type[1]));
		}
	}

	@Test
	public void wrongFieldsAreRefusedAndFailedRunsSaveNothing() throws Exception {
		App.pointAtThisMachine();
		server = DeviceServer.start();
		Activity main = App.launch();
		// the phone is on no Wi-Fi: the Wi-Fi name stays empty
		Activity add = openAdd(main, 0);
		fill(add, 3, "12345678");
		assertEquals("请输入Wi-Fi名称", ShadowToast.getTextOfLatestToast());
		type(add, "home", "1234567");
		next(add);
		assertEquals("Wi-Fi密码不能少于8位", ShadowToast.getTextOfLatestToast());
		assertTrue(App.texts(add).contains("Wi-Fi名称"));
		// an open Wi-Fi (no password) passes; Esptouch finds no device
		type(add, "home", "");
		next(add);
		confirm();
		assertTrue(Ui.toast("配置失败，请重试"));

		Ui.wifi("home");
		// no HF module answers
		add = openAdd(main, 0);
		fill(add, 1, "12345678");
		confirm();
		assertTrue(Ui.toast("配置超时"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("配置失败，请确认设备处于配置状态后重试", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.dialog_simple_tip_info)).getText().toString());
		// the module answers, but its LAN reply says it is an O2 unit, not the chosen air purifier
		add = openAdd(main, 0);
		fill(add, 1, "12345678");
		SmartLinkManipulator.setFoundModule("accf23000201", "127.0.0.1");
		confirm();
		hfModuleAnswers("ac:cf:23:00:02:01", 8);
		assertTrue(Ui.toast("配置失败，设备类型选择错误"));
		assertNull(shadowOf(add).peekNextStartedActivity());
		// the next run's module acks, but no device answers on the LAN within 20 s
		add = openAdd(main, 0);
		fill(add, 1, "12345678");
		SmartLinkManipulator.setFoundModule("accf23000202", "127.0.0.1");
		confirm();
		hfModuleAcks("ac:cf:23:00:02:02");
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		assertEquals("配置失败，请重新配置", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(new cn.l15.smart_home_library.db.DBSmartDeviceUtils(add).queryAllSmartDevice().isEmpty());
	}
}
