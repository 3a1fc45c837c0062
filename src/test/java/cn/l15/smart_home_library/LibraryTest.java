package cn.l15.smart_home_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.l15.smart_home_library.db.DBSmartDeviceUtils;
import cn.l15.smart_home_library.db.SmartDeviceBean;
import cn.l15.smart_home_library.db.WallSwitchNodeBean;
import cn.l15.smart_home_library.sci.cfg.SciConfigCmd;

/** The device database on Robolectric's SQLite and the Wi-Fi configuration frames. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	@Before
	public void freshDatabase() {
		// The DAOs are static: each test gets a new application, so a new database.
		DBSmartDeviceUtils.mSmartDeviceDao = null;
		DBSmartDeviceUtils.mNodeBeanDao = null;
	}

	@Test
	public void devicesAndNodesAreSavedAndReadBack() {
		DBSmartDeviceUtils db = new DBSmartDeviceUtils(RuntimeEnvironment.getApplication());
		SmartDeviceBean plug = new SmartDeviceBean("插座", "AC:CF:23:00:00:01", "", "home", "123", 0);
		plug.setSmartType(SmartDeviceBean.SmartDeviceType.PLUG);
		SmartDeviceBean air = new SmartDeviceBean("净化器", "AC:CF:23:00:00:02", "", "home", "", 0);
		air.setSmartType(SmartDeviceBean.SmartDeviceType.AIR);
		db.insertSmartDevice(plug);
		db.insertSmartDevice(air);
		plug.setSmartdevice_name("客厅插座");
		db.insertSmartDevice(plug); // same MAC: the row is updated, not doubled

		assertEquals(2, db.getAllSmartDeviceSize());
		assertEquals(1, db.getSmartPlugSize());
		assertEquals("客厅插座", db.querySmartDevice("AC:CF:23:00:00:01").getSmartdevice_name());
		assertNull(db.querySmartDevice("00:00:00:00:00:00"));

		WallSwitchNodeBean node = new WallSwitchNodeBean();
		node.node_mac = "N1";
		node.gateway_mac = plug.getSmartdevice_mac();
		db.insertNode(node);
		assertEquals(1, db.queryAllNode(plug).size());
		assertEquals(0, db.queryAllNode(air).size());

		db.deleteSmartDevice(air);
		assertEquals(1, db.getAllSmartDeviceSize());
	}

	@Test
	public void configurationFramesCarrySettingsAndChecksums() {
		SciConfigCmd cmd = new SciConfigCmd();
		List<Object> frames = new ArrayList<>(cmd.getConfigCmdsString2("home", "pw", "1.2.3.4", 8080, "123456",
				new byte[] { 1, 2, 3, 4, 5, 6 }, true));
		assertEquals(1, frames.size());
		byte[] f = (byte[]) frames.get(0);
		// SSID frame: head, length 5 (type + "home"), type 1, "home", XOR checksum, end
		byte[] ssid = { 0x24, 0x24, (byte) 0xfe, 5, 0, 1, 'h', 'o', 'm', 'e', (byte) ('h' ^ 'o' ^ 'm' ^ 'e'), 0x23, 0x23 };
		for (int i = 0; i < ssid.length; i++) {
			assertEquals("byte " + i, ssid[i], f[i]);
		}
		// the port frame ends it, low byte first
		int n = f.length;
		assertEquals((byte) 0x90, f[n - 5]);
		assertEquals((byte) 0x1f, f[n - 4]);

		// the broadcast form: a 1303-byte frame, two empty ones, then lengths that encode the SSID
		frames = new ArrayList<>(cmd.getConfigCmdsString("ab", "", "1.2.3.4", 8080, "", false));
		assertEquals(1303, ((byte[]) frames.get(0)).length);
		assertEquals(1402, ((byte[]) frames.get(1)).length);
		assertEquals(1346, ((byte[]) frames.get(2)).length);
		assertEquals(202, ((byte[]) frames.get(3)).length); // SSID length 2 on base 200
		assertEquals(768 + 'a', ((byte[]) frames.get(5)).length);
		assertEquals(768 + ('b' | 0x80), ((byte[]) frames.get(7)).length); // odd chars get bit 7
		assertEquals(9, frames.size()); // an empty password adds nothing
	}

	@Test
	public void configurationAckGivesTheMacOnlyForAWellFormedFrame() {
		SciConfigCmd cmd = new SciConfigCmd();
		byte[] ack = { 0x24, 0x24, (byte) 0xfe, 6, 0, 8, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x23, 0x23 };
		assertEquals("11:22:33:44:55:66", cmd.analysisCfgSSACK(ack).mac);
		ack[3] = 7; // length field wrong
		assertNull(cmd.analysisCfgSSACK(ack));
		assertNull(cmd.analysisCfgSSACK(new byte[] { 0x24, 0x24 }));
	}
}
