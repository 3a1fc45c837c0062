/*
 * Builds and parses the UDP frames exchanged with a water purifier. Each request method gets an
 * authentication block from getSmartSocketCmd (phone MAC, device MAC and password, each
 * length-prefixed), appends any command-specific bytes, and passes the payload to makeCmd. makeCmd
 * wraps the payload in the header, length, function id and trailer, and returns a UDPData that
 * carries the device and callback. Received frames go through analysisRecvData, which validates
 * them with checkData and strips the global flag from the function id. Broadcast-find replies take
 * a separate path through analysisBroadcastFindACK, which checks only their length. The static map
 * pairing query ids with their reply ids is shared by all instances and is filled in the
 * constructor.
 */
package com.aldaza.tech.midi.smart.cleanwater.command;

import android.util.Log;

import cn.l15.smart_home_library.db.SmartDeviceBean;

import com.aldaza.tech.midi.smart.cleanwater.entity.SmartCleanwater;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.net.UDPData;
import com.aldaza.tech.midi.smart.utils.MyPhone;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SmartCleanwaterCommand {
	// 查询命令与其应答命令的对应关系
	public static Map<Byte, Byte> mCleanwaterCmdMap = new HashMap<Byte, Byte>();

	/**
	 * A frame is laid out as HEAD HEAD FunSmartCleanwater, two length bytes, function id, payload,
	 * CHECKBIT, END END, so a frame with no payload has exactly PACKETMINLEN bytes.
	 */
	public static final byte HEAD = 0x24;
	public static final byte END = 0x23;
	public static final byte FunSmartCleanwater = 0x0C;

	// 报文最小长度
	public static final byte PACKETMINLEN = 9;
	// 广播查找请求
	public static final byte BROADCAST_FIND = (byte) 0x48;
	// 广播查找回应
	public static final byte BROADCAST_FIND_ACK = (byte) 0x0A;

	// 通用位
	public static final byte CHECKBIT = 0;
	/**
	 * makeCmd ORs this bit into the function id for GLOBAL sends, and analysisRecvData masks it
	 * off with 0x7F. For example, SS_SET_TIME 0x40 goes out as 0xC0.
	 */
	public static final byte GLOABL_FLAG = (byte) 0x80;

	// 回应报文中MAC的起止位置
	public static final byte ACK_MAC_POS_S = 7;
	/**
	 * analysisRecvData and analysisBroadcastFindACK pass the literals 7 and 12 to getPartData
	 * rather than these constants, so changing these values alone does not move where the MAC is
	 * read.
	 */
	public static final byte ACK_MAC_POS_E = 12;

	public static final byte SS_DEVICE_USED = 27;
	public static final byte SS_ENABLE_TASK = 70;
	public static final byte SS_ENABLE_TASK_ACK = 71;
	public static final byte SS_PWD_ERROR_ACK = 25;
	public static final byte SS_QUARY_ALLUSE = 36;
	public static final byte SS_QUARY_ALLUSE_ACK = 37;
	/**
	 * SS_QUARY_ALL_TASK and SS_QUARY_DINGSHI share the values 68 and 85, so a received function id
	 * of 85 cannot tell these replies apart.
	 */
	public static final byte SS_QUARY_ALL_TASK = 68;
	public static final byte SS_QUARY_ALL_TASK_ACK = 85;
	public static final byte SS_QUARY_CYCLE = 52;
	public static final byte SS_QUARY_CYCLE_ACK = 53;
	/**
	 * The value 48 is also SS_SET_LEDOPEN, and SS_QUARY_CYCLE/ACK (52/53) equal SS_SET_SMARTCLOSE
	 * and SS_SET_SMART_ACK. A switch on function ids cannot have case labels for both members of
	 * such a pair.
	 */
	public static final byte SS_QUARY_DAOJISHI = 48;
	public static final byte SS_QUARY_DAOJISHI_ACK = 80;
	public static final byte SS_QUARY_DEVICE_TYPE = 86;
	public static final byte SS_QUARY_DEVICE_TYPE_ACK = 87;
	public static final byte SS_QUARY_DINGSHI = 68;
	public static final byte SS_QUARY_DINGSHI_ACK = 85;
	public static final byte SS_QUARY_ELEMENT = 34;
	public static final byte SS_QUARY_ELEMENT_ACK = 35;
	public static final byte SS_QUARY_NAME = 2;
	public static final byte SS_QUARY_NAME_ACK = 3;
	public static final byte SS_QUARY_REALUSE = 38;
	public static final byte SS_QUARY_REALUSE_ACK = 39;
	public static final byte SS_QUARY_SETUPSET = 32;
	public static final byte SS_QUARY_SETUPSET_ACK = 33;
	public static final byte SS_QUARY_SHARED = 76;
	public static final byte SS_QUARY_SHARED_ACK = 77;
	public static final byte SS_QUARY_STATE = 0;
	public static final byte SS_QUARY_STATE_ACK = 1;
	public static final byte SS_QUARY_VER = 28;
	public static final byte SS_QUARY_VER_ACK = 29;
	public static final byte SS_SET_ALL_TASK = 84;
	public static final byte SS_SET_ALL_TASK_ACK = 67;
	public static final byte SS_SET_CYCLE = 60;
	public static final byte SS_SET_CYCLE_ACK = 61;
	public static final byte SS_SET_DAOJISHI = 82;
	public static final byte SS_SET_DAOJISHI_ACK = 57;
	public static final byte SS_SET_DEVICE_USE = 88;
	public static final byte SS_SET_DEVICE_USE_ACK = 89;
	public static final byte SS_SET_DINGSHI = 83;
	public static final byte SS_SET_DINGSHI_ACK = 59;
	public static final byte SS_SET_LEDCLOSE = 49;
	public static final byte SS_SET_LEDOPEN = 48;
	public static final byte SS_SET_LED_ACK = 50;
	public static final byte SS_SET_NAME = 74;
	public static final byte SS_SET_NAME_ACK = 75;
	public static final byte SS_SET_PWD = 92;
	public static final byte SS_SET_PWD_ACK = 93;
	public static final byte SS_SET_SHARED = 78;
	public static final byte SS_SET_SHARED_ACK = 79;
	public static final byte SS_SET_SMARTCLOSE = 52;
	public static final byte SS_SET_SMARTOPEN = 51;
	public static final byte SS_SET_SMART_ACK = 53;
	public static final byte SS_SET_STEP = 54;
	public static final byte SS_SET_STEP_ACK = 55;
	public static final byte SS_SET_TEMPLIMIT = 40;
	public static final byte SS_SET_TEMPLIMIT_ACK = 41;
	public static final byte SS_SET_TIME = 64;
	public static final byte SS_SET_TIME_ACK = 65;

	/**
	 * The map is static, yet it is filled here, so it stays empty until the first instance is
	 * built. Later instances put the same five pairs again, which overwrites each entry with an
	 * identical value.
	 */
	public SmartCleanwaterCommand() {
		mCleanwaterCmdMap.put(SS_QUARY_STATE, SS_QUARY_STATE_ACK);
		mCleanwaterCmdMap.put(SS_QUARY_SETUPSET ,SS_QUARY_SETUPSET_ACK);
		mCleanwaterCmdMap.put(SS_QUARY_ALLUSE ,SS_QUARY_ALLUSE_ACK);
		mCleanwaterCmdMap.put(SS_QUARY_REALUSE ,SS_QUARY_REALUSE_ACK);
		mCleanwaterCmdMap.put(SS_QUARY_ELEMENT ,SS_QUARY_ELEMENT_ACK);
	}

	/**
	 * A null data gives a 9-byte frame. For a 19-byte payload the buffer is 28 bytes. cnt must end
	 * exactly at totalLen, so each byte written here must be matched by PACKETMINLEN.
	 */
	private UDPData makeCmd(SmartDeviceBean sdb, byte funId, byte[] data,
			SystemCenter.NetType net, NetCallBack ncb) {
		int dataLen = 0;
		if (data == null) {
			dataLen = 0;
		} else {
			dataLen = data.length;
		}
		int totalLen = dataLen + PACKETMINLEN;
		byte[] cmdbuffer = new byte[totalLen];
		int cnt = 0;
		cmdbuffer[cnt++] = HEAD;
		cmdbuffer[cnt++] = HEAD;
		UDPData udpData = new UDPData();
		cmdbuffer[cnt++] = FunSmartCleanwater;
		// The length field counts the payload plus the function-id byte, so a 19-byte payload
		// gives 20. checkData reads byte 3 as the low byte and byte 4 as the high byte when it
		// checks this field.
		cmdbuffer[cnt++] = MyTools.getByte2(dataLen + 1)[0];
		cmdbuffer[cnt++] = MyTools.getByte2(dataLen + 1)[1];
		switch (net) {
		case GLOBAL:
			// A broadcast find is never flagged, even on GLOBAL, so its function id stays 0x48 on
			// every network type.
			if (BROADCAST_FIND == funId) {
				cmdbuffer[cnt++] = funId;
			} else {
				cmdbuffer[cnt++] = (byte) (GLOABL_FLAG | funId);
			}
			break;
		case LOCAL:
			cmdbuffer[cnt++] = funId;
			break;
		}
		for (int i = 0; i < dataLen; i++) {
			cmdbuffer[cnt++] = data[i];
		}
		// The check byte is always written as zero, and checkData does not examine it.
		cmdbuffer[cnt++] = CHECKBIT;
		cmdbuffer[cnt++] = END;
		cmdbuffer[cnt++] = END;
		udpData.mFunId = funId;
		udpData.mSendData = cmdbuffer;
		udpData.mSmartDevice = sdb;
		udpData.mNetCallBack = ncb;
		return udpData;
	}

	/**
	 * Returns null when either MAC is null. Otherwise it returns three length-prefixed fields in
	 * order. With 6-byte MACs and password "1234" the result is 1+6+1+6+1+4 = 19 bytes, with 6, 6
	 * and 4 at indexes 0, 7 and 14.
	 */
	private byte[] getSmartSocketCmd(byte[] phonemac, byte[] plugmac,
			String plugpwd) {
		byte[] cmdbuffer = null;
		int cnt = 0;
		if (phonemac == null || plugmac == null) {
			return null;
		}

		if (plugpwd == null) {
			plugpwd = "";
		}

		int totalLen = 1 + (phonemac.length) + 1 + (plugmac.length) + 1
				+ (plugpwd.length());
		cmdbuffer = new byte[totalLen];
		cmdbuffer[cnt++] = (byte) (phonemac.length);
		for (int i = 0; i < (phonemac.length); i++) {
			cmdbuffer[cnt++] = phonemac[i];
		}
		System.out.println("手机MAC:" + Arrays.toString(phonemac));
		cmdbuffer[cnt++] = (byte) (plugmac.length);
		for (int i = 0; i < (plugmac.length); i++) {
			cmdbuffer[cnt++] = plugmac[i];
		}
		System.out.println("净水器MAC:" + Arrays.toString(plugmac));
		cmdbuffer[cnt++] = (byte) (plugpwd.length());
		for (int i = 0; i < (plugpwd.length()); i++) {
			// Each password char is narrowed to its low 8 bits, so only characters up to U+00FF
			// are kept intact.
			cmdbuffer[cnt++] = (byte) plugpwd.charAt(i);
		}
		return cmdbuffer;
	}

	/**
	 * Unlike the other request builders, this method reads the MAC string from the bean and
	 * converts it with strMacToByte. It therefore works on any SmartDeviceBean without the cast to
	 * SmartCleanwater.
	 */
	public UDPData getSetSSTime(SmartDeviceBean sdb,
			SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取设置时间命令", this);
		byte[] data = null;
		byte[] byte1 = getSmartSocketCmd(MyPhone.PhoneMac,
				MyTools.strMacToByte(sdb.getSmartdevice_mac()),
				sdb.getSmartdevice_pwd());
		// getPhoneTime adds 8 bytes, so with a 19-byte auth block the payload is 27 bytes and the
		// frame is 36.
		byte[] byte3 = getPhoneTime();
		data = new byte[byte1.length + byte3.length];
		for (int i = 0; i < byte1.length; i++) {
			data[i] = byte1[i];
		}
		for (int j = 0; j < byte3.length; j++) {
			data[byte1.length + j] = byte3[j];
		}
		return makeCmd(sdb, SS_SET_TIME, data, netType, ncb);
	}

	// 查询净水器状态命令
	public UDPData getQuaryElementCmd(SmartDeviceBean sdb,
			SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询净水器状态命令", this);
		// The cast throws ClassCastException when the bean is not a SmartCleanwater. The same
		// holds for each builder below that casts.
		SmartCleanwater sp = (SmartCleanwater) sdb;
		byte[] data = null;
		data = getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(),
				sp.getSmartdevice_pwd());
		// This sends SS_QUARY_STATE, so it produces the same frame as getQuarySSStateCmd, not one
		// with SS_QUARY_ELEMENT.
		return makeCmd(sdb, SS_QUARY_STATE, data, netType, ncb);
	}

	// 查询净水器所有用水信息
	public UDPData getQuaryAllUseWaterCmd(SmartDeviceBean sdb,
			SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询净水器用水信息命令", this);
		SmartCleanwater sp = (SmartCleanwater) sdb;
		byte[] data = null;
		data = getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(),
				sp.getSmartdevice_pwd());
		return makeCmd(sdb, SS_QUARY_ALLUSE, data, netType, ncb);
	}

	// 获取设置净水机温度设定命令
	public UDPData getSetCleanWaterTempCmd(SmartDeviceBean sdb, int tem,
			SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取设置净水机出水温度设定命令", this);
		SmartCleanwater sp = (SmartCleanwater) sdb;
		byte[] data = null;
		byte[] byte1 = getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(),
				sp.getSmartdevice_pwd());
		// The leading 0x01 equals the number of value bytes that follow. tem is narrowed to a
		// byte, so 300 would become 44.
		byte[] byte3 = { (byte) 0x01, (byte) tem };
		data = new byte[byte1.length + byte3.length];
		for (int i = 0; i < byte1.length; i++) {
			data[i] = byte1[i];
		}
		for (int j = 0; j < byte3.length; j++) {
			data[byte1.length + j] = byte3[j];
		}
		// Temperature setting and getSetupSetCmd share the SS_QUARY_SETUPSET id and the same
		// two-byte layout. Only the value byte differs between them.
		return makeCmd(sdb, SS_QUARY_SETUPSET, data, netType, ncb);
	}

	// 查询净水机滤芯寿命命令
	public UDPData getQuaryCleanWaterFilter(SmartDeviceBean sdb,
			SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询净水机滤芯寿命命令", this);
		SmartCleanwater sp = (SmartCleanwater) sdb;
		byte[] data = null;
		data = getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(),
				sp.getSmartdevice_pwd());
		return makeCmd(sdb, SS_QUARY_ELEMENT, data, netType, ncb);
	}

	// 设置打开净水器
	public UDPData getSetupSetCmd(SmartDeviceBean sdb, int state,
			SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取打开净水器命令", this);
		SmartCleanwater ss = (SmartCleanwater) sdb;
		byte byte1[] = null;
		byte[] data = null;
		byte byte3[] = new byte[2];
		byte1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(),
				ss.getSmartdevice_pwd());
		byte3[0] = (byte) 0x01;
		// state is narrowed to one byte, so only 0 to 255 (or -128 to 127 as signed) reach the
		// device unchanged.
		byte3[1] = (byte) state;
		data = new byte[byte1.length + byte3.length];
		for (int i = 0; i < byte1.length; i++) {
			data[i] = byte1[i];
		}
		for (int j = 0; j < byte3.length; j++) {
			data[byte1.length + j] = byte3[j];
		}
		return makeCmd(sdb, SS_QUARY_SETUPSET, data, netType, ncb);
	}

	// 查询净水器状态命令
	public UDPData getQuarySSStateCmd(SmartDeviceBean sdb,
			SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询净水器状态命令", this);
		SmartCleanwater sp = (SmartCleanwater) sdb;
		byte[] data = null;
		data = getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(),
				sp.getSmartdevice_pwd());
		return makeCmd(sdb, SS_QUARY_STATE, data, netType, ncb);
	}

	// 设置倒计时命令
	public UDPData getSetSSDaojishi(SmartDeviceBean sdb, int time,
			SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取设置插座倒计时命令", this);
		SmartCleanwater ss = (SmartCleanwater) sdb;
		byte byte1[] = null;
		byte[] data = null;
		byte byte2[] = new byte[1];
		byte1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(),
				ss.getSmartdevice_pwd());
		// The countdown is a single byte with no length prefix, unlike the set commands above.
		// Values above 255 wrap, for example 300 becomes 44.
		byte2[0] = (byte) time;
		data = new byte[byte1.length + byte2.length];
		for (int i = 0; i < byte1.length; i++) {
			data[i] = byte1[i];
		}
		for (int j = 0; j < byte2.length; j++) {
			data[byte1.length + j] = byte2[j];
		}
		return makeCmd(sdb, SS_SET_DAOJISHI, data, netType, ncb);
	}

	// 查询净水器倒计时命令
	public UDPData getQuarySSDaojishiCmd(SmartDeviceBean sdb,
			SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询净水器倒计时命令", this);
		SmartCleanwater sp = (SmartCleanwater) sdb;
		byte[] data = null;
		data = getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(),
				sp.getSmartdevice_pwd());
		return makeCmd(sdb, SS_QUARY_DAOJISHI, data, netType, ncb);
	}

	// 查询净水器定时命令

	public UDPData getQuarySSDingshiCmd(SmartDeviceBean sdb,
			SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询净水器定时命令", this);
		SmartCleanwater sp = (SmartCleanwater) sdb;
		byte[] data = null;
		data = getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(),
				sp.getSmartdevice_pwd());
		return makeCmd(sdb, SS_QUARY_DINGSHI, data, netType, ncb);
	}

	// 查询净水器循环命令

	public UDPData getQuarySSCycleCmd(SmartDeviceBean sdb,
			SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询净水器循环命令", this);
		SmartCleanwater sp = (SmartCleanwater) sdb;
		byte[] data = null;
		data = getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(),
				sp.getSmartdevice_pwd());
		return makeCmd(sdb, SS_QUARY_CYCLE, data, netType, ncb);
	}

	// 查询净水器所有任务命令

	public UDPData getQuaryAllTaskCmd(SmartDeviceBean sdb,
			SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询净水器所有任务命令", this);
		SmartCleanwater sp = (SmartCleanwater) sdb;
		byte[] data = null;
		data = getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(),
				sp.getSmartdevice_pwd());
		return makeCmd(sdb, SS_QUARY_ALL_TASK, data, netType, ncb);
	}

	// 查询设备类型命令

	public UDPData getQuaryDeviceTypeCmd(SmartDeviceBean sdb,
			SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询设备类型命令", this);
		SmartCleanwater sp = (SmartCleanwater) sdb;
		byte[] data = null;
		data = getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(),
				sp.getSmartdevice_pwd());
		return makeCmd(sdb, SS_QUARY_DEVICE_TYPE, data, netType, ncb);
	}

	// 查询共享命令

	public UDPData getQuarySharedCmd(SmartDeviceBean sdb,
			SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询共享命令", this);
		SmartCleanwater sp = (SmartCleanwater) sdb;
		byte[] data = null;
		data = getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(),
				sp.getSmartdevice_pwd());
		return makeCmd(sdb, SS_QUARY_SHARED, data, netType, ncb);
	}

	// 设置共享命令

	public UDPData getSetSharedCmd(SmartDeviceBean sdb,
			SystemCenter.NetType netType, NetCallBack ncb, boolean isshared) {
		MyRecord.RecordInfo("获取设置共享命令", this);
		SmartCleanwater ss = (SmartCleanwater) sdb;
		byte byte1[] = null;
		byte[] data = null;
		byte byte2[] = new byte[2];
		byte1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(),
				ss.getSmartdevice_pwd());

		Log.d("devtag", "devuser");
		// The two-byte array allocated above is replaced here by the one that
		// getSetSharedCmd(boolean) returns.
		byte2 = getSetSharedCmd(isshared);
		data = new byte[byte1.length + byte2.length];
		for (int i = 0; i < byte1.length; i++) {
			data[i] = byte1[i];
		}
		for (int j = 0; j < byte2.length; j++) {
			data[byte1.length + j] = byte2[j];
		}
		// ss is the same object as sdb, so the UDPData carries the caller's bean.
		return makeCmd(ss, SS_SET_SHARED, data, netType, ncb);
	}

	// 广播查找命令
	public UDPData getBroadcastFindCmd() {
		MyRecord.RecordDebug("获取广播查找净水器命令", this);
		// No device, payload or callback is passed, and LOCAL is forced, so the result is always
		// the fixed 9-byte frame with length field 1 and function id 0x48.
		return makeCmd(null, BROADCAST_FIND, null, SystemCenter.NetType.LOCAL, null);
	}

	public UDPData analysisRecvData(UDPData data, SystemCenter.NetType netType) {
		UDPData udpData = null;
		byte[] buffer;
		byte fun;
		// mRecvData is cast to byte[]. Any other type throws ClassCastException before validation
		// runs.
		buffer = (byte[]) data.mRecvData;
		Log.d("devuser", "analysisRecvData");
		// Returns null for any frame that fails checkData, so callers must null-check the result.
		if (checkData(buffer)) {
			udpData = new UDPData();
			// Byte 5 is the function id, following HEAD, HEAD, type and the two length bytes
			// written by makeCmd.
			fun = buffer[5];
			switch (netType) {
			case GLOBAL:
				// This strips the high bit that makeCmd sets for GLOBAL, so a reply sent as 0x81
				// is reported as SS_QUARY_STATE_ACK 1.
				fun &= 0x7F;
				break;
			case LOCAL:
				break;
			}
			SmartCleanwater tmp = new SmartCleanwater();
			tmp.set_mac(MyTools.getPartData(buffer, 7, 12));
			SmartDeviceBean sdb = new SmartDeviceBean();
			byte deviceType = buffer[2];
			// checkData has already required byte 2 to be FunSmartCleanwater, so this case is
			// always taken for frames that reach here.
			switch (deviceType) {
			case FunSmartCleanwater:
				sdb.setSmartType(SmartDeviceBean.SmartDeviceType.CLEANWATER);
				break;

			}
			// The MAC goes through a temporary SmartCleanwater so that getMacStr formats the raw
			// bytes as the string stored in the bean.
			sdb.setSmartdevice_mac(tmp.getMacStr());
			sdb.setSmartdevice_ip(data.mSrcIp);

			udpData.mSmartDevice = sdb;
			udpData.mFunId = fun;
			udpData.mRecvData = data.mRecvData;
			udpData.mSrcIp = data.mSrcIp;
		}
		return udpData;
	}

	// 分析广播查找回应
	public UDPData analysisBroadcastFindACK(byte[] data) {
		MyRecord.RecordDebug("分析广播查找净水器返回", this);
		SmartCleanwater tmp = new SmartCleanwater();
		UDPData udpData = null;
		if (data != null) {
			// Only length is checked here. The header, trailer and length field are not validated,
			// unlike in analysisRecvData.
			if (data.length < 12) {
				return null;
			}
		} else {
			return null;
		}

		tmp.set_mac(MyTools.getPartData(data, 7, 12));
		// The name, password and SSID are parsed by setNamePwdSsid from the bytes between index 13
		// and length-1. The returned bean takes each of them from the temporary object.
		tmp.setNamePwdSsid(MyTools.getPartData(data, 13, data.length - 1));
		udpData = new UDPData();
		udpData.mFunId = BROADCAST_FIND_ACK;
		byte deviceType = data[2];
		SmartDeviceBean sdb = new SmartDeviceBean();
		sdb.setSmartdevice_mac(tmp.getMacStr());
		sdb.setSmartdevice_name(tmp.getSmartdevice_name());
		// Each device returned from a broadcast reply is marked as found with value 1 and given an
		// empty icon.
		sdb.setSmartdevice_find(1);
		sdb.setSmartdevice_pwd(tmp.getSmartdevice_pwd());
		sdb.setSmartdevice_icon("");
		sdb.setSmartdevice_ssid(tmp.getSmartdevice_ssid());
		switch (deviceType) {
		case FunSmartCleanwater:
			sdb.setSmartType(SmartDeviceBean.SmartDeviceType.CLEANWATER);
			break;

		}
		udpData.mSmartDevice = sdb;
		return udpData;
	}

	// 整体报文核对
	private boolean checkData(byte[] data) {
		// A null buffer or one shorter than 9 bytes is rejected before any index is read, which
		// keeps data[len - 2] and data[4] in range.
		if (data == null || data.length < PACKETMINLEN) {
			MyRecord.RecordError("长度不对", this);
			return false;
		}
		int len = data.length;
		if (data[0] != HEAD || data[1] != HEAD || data[2] != FunSmartCleanwater
				|| data[len - 1] != END || data[len - 2] != END) {
			MyRecord.RecordError("帧封装不对", this);
			return false;
		}
		// The received length field must equal the byte count minus 9, plus 1. A 28-byte frame
		// needs low byte 20 and high byte 0, and any mismatch rejects it.
		if ((len - PACKETMINLEN) + 1 != ((data[3] & 0xFF) + (data[4] & 0xFF) * 256)) {
			MyRecord.RecordError("长度不对", this);
			return false;
		}

		return true;
	}

	// 设置共享命令
	public byte[] getSetSharedCmd(boolean issumme) {
		// This returns a flag count of 0x01 followed by 0x01 when sharing is enabled and 0x00 when
		// it is disabled.
		byte[] cmdbuffer = new byte[2];
		int cnt = 0;
		cmdbuffer[cnt++] = 0x01;
		if (issumme) {
			cmdbuffer[cnt++] = 0x01;
		} else {
			cmdbuffer[cnt++] = 0x00;
		}
		return cmdbuffer;
	}

	// 获取时间
	private byte[] getPhoneTime() {

		// The 8 bytes are a count of 0x07, then two year bytes, then month, day, hour, minute and
		// second, one byte each. The count matches the seven bytes that follow.
		byte[] decorate = new byte[8];
		int ind = 0;

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to send January as 1.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		decorate[ind++] = 0x07;
		decorate[ind++] = MyTools.getByte2(year)[0];
		decorate[ind++] = MyTools.getByte2(year)[1];
		decorate[ind++] = (byte) month;
		decorate[ind++] = (byte) day;
		decorate[ind++] = (byte) hour;
		decorate[ind++] = (byte) minute;
		decorate[ind++] = (byte) second;
		return decorate;

	}

	// 设置净水器名字命令
	public byte[] getSetNameCmd(String name) {
		byte[] data = null;
		try {
			// Names are encoded as GB2312. If the platform lacks that charset the result is null,
			// and that null is returned below.
			data = name.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (data == null) {
			return null;
		}
		int len = data.length;
		byte[] decorate = new byte[1 + len];
		int ind = 0;
		MyRecord.RecordInfo("修改名称:" + name, this);
		MyRecord.RecordInfo("名称长度:" + len, this);
		MyRecord.RecordInfo("名称数组:" + Arrays.toString(data), this);

		// The length is one byte, so an encoded name longer than 255 bytes would have a wrapped
		// prefix that does not match the bytes that follow.
		decorate[ind++] = (byte) len;
		for (int i = 0; i < len; i++) {
			decorate[ind++] = (byte) data[i];
		}
		return decorate;
	}
}
