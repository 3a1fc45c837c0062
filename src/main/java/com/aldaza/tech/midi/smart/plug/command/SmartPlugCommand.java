/*
 * Builds and parses the UDP frames exchanged with smart plugs. Each public get...Cmd method
 * gathers a payload and hands it to makeCmd. The payload is usually the identity block from
 * getSmartSocketCmd (phone MAC, plug MAC, password), sometimes followed by command-specific bytes.
 * makeCmd wraps the payload in a frame and returns a UDPData that carries the command id, the
 * device and the callback. Received bytes go through analysisRecvData, which accepts only frames
 * that pass checkData, while broadcast discovery replies are parsed by analysisBroadcastFindACK.
 * The static mPlugCmdMap, filled by the constructor, pairs each request id with the id of its
 * reply.
 */
package com.aldaza.tech.midi.smart.plug.command;

import cn.l15.smart_home_library.db.SmartDeviceBean;

import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.net.UDPData;
import com.aldaza.tech.midi.smart.plug.entity.SmartPlug;
import com.aldaza.tech.midi.smart.utils.MyPhone;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SmartPlugCommand {
	/**
	 * Frame overhead with an empty payload: two HEAD bytes, the type byte, two length bytes, the
	 * command byte, the check byte and two END bytes. makeCmd sizes its buffer as this plus the
	 * payload length, and checkData rejects anything shorter.
	 */
	public static final byte PACKETMINLEN = 9;// 包最小长度
	public static final byte HEAD = 0x24;
	public static final byte FunSmartPlug = 0x05;
	/**
	 * OR-ed into the command byte of GLOBAL sends, except BROADCAST_FIND, and masked off again
	 * with 0x7F when a GLOBAL reply is analysed.
	 */
	public static final byte GLOABL_FLAG = (byte) 0x80;
	/**
	 * Start and end positions handed to MyTools.getPartData to cut the plug MAC out of a reply;
	 * the command byte at index 5 lies before this span.
	 */
	public static final byte ACK_MAC_POS_S = 7;
	public static final byte ACK_MAC_POS_E = 12;

	public static final byte SS_QUARY_VER = 28;
	public static final byte SS_QUARY_VER_ACK = 29;

	public static final byte SS_QUARY_POWER = 38;
	public static final byte SS_QUARY_POWER_ACK = 39;

	public static final byte SS_QUARY_STATE = 0;
	public static final byte SS_QUARY_STATE_ACK = 1;

	public static final byte SS_OPERATE_OPEN = 32;
	public static final byte SS_OPERATE_CLOSE = 33;
	public static final byte SS_OPERATE_ACK = 35;
	public static final byte SS_SET_TIME = 64;
	public static final byte SS_SET_TIME_ACK = 65;

	public static final byte BROADCAST_FIND = 72;
	public static final byte BROADCAST_FIND_ACK = 10;

	public static final byte SS_SET_NAME = 74;
	public static final byte SS_SET_NAME_ACK = 75;
	public static final byte SS_SET_PWD = 92;
	public static final byte SS_SET_PWD_ACK = 93;
	public static final byte SS_SET_SHARED = 78;
	public static final byte SS_SET_SHARED_ACK = 79;
	public static final byte SS_ENABLE_TASK = 70;
	public static final byte SS_ENABLE_TASK_ACK = 71;

	public static final byte SS_QUARY_ALL_TASK = 68;
	public static final byte SS_QUARY_ALL_TASK_ACK = 85;
	public static final byte SS_QUARY_SHARED = 76;
	public static final byte SS_QUARY_SHARED_ACK = 77;
	public static final byte SS_QUARY_DEVICE_TYPE = (byte) 0x56;
	public static final byte SS_QUARY_DEVICE_TYPE_ACK = (byte) 0x57;
	public static final byte SS_DEVICE_USED = 0x1B;
	public static final byte SS_SET_DEVICE_USE = (byte) 0x58;
	public static final byte SS_SET_DEVICE_USE_ACK = (byte) 0x59;

	public static final byte SS_SET_ALL_TASK = 84;
	public static final byte SS_SET_ALL_TASK_ACK = 67;

	public static final byte SS_QUARY_DAOJISHI = 0x30;
	public static final byte SS_QUARY_DAOJISHI_ACK = 0x50;

	public static final byte SS_SET_DAOJISHI = 82;
	public static final byte SS_SET_DAOJISHI_ACK = 57;

	public static final byte SS_QUARY_DINGSHI = 0x32;
	public static final byte SS_QUARY_DINGSHI_ACK = 0x51;

	public static final byte SS_SET_DINGSHI = 83;
	public static final byte SS_SET_DINGSHI_ACK = 0x3B;

	public static final byte SS_QUARY_CYCLE = 0x34;
	public static final byte SS_QUARY_CYCLE_ACK = 0x35;

	public static final byte SS_SET_CYCLE = 0x3C;
	public static final byte SS_SET_CYCLE_ACK = 0x3D;
	/**
	 * SS_DEVICE_USED and SS_PWD_ERROR_ACK have no entry in mPlugCmdMap.
	 */
	public static final byte SS_PWD_ERROR_ACK = 0x19;

	/**
	 * Written as the check byte of every outgoing frame; checkData does not examine this position
	 * in replies.
	 */
	public static final byte CHECKBIT = 0x00;
	public static final byte END = 0x23;

	/**
	 * Static and shared by all instances: it stays empty until a SmartPlugCommand is constructed,
	 * and each construction puts the same pairs again. Keys are plain command ids without
	 * GLOABL_FLAG.
	 */
	public static Map<Byte, Byte> mPlugCmdMap = new HashMap<Byte, Byte>();

	/**
	 * SS_OPERATE_OPEN and SS_OPERATE_CLOSE both map to SS_OPERATE_ACK, so the reply id alone does
	 * not tell which of the two it answers. SS_QUARY_POWER is put twice with the same value, which
	 * leaves a single entry.
	 */
	public SmartPlugCommand() {
		mPlugCmdMap.put(SS_QUARY_STATE, SS_QUARY_STATE_ACK);
		mPlugCmdMap.put(SS_OPERATE_OPEN, SS_OPERATE_ACK);
		mPlugCmdMap.put(SS_OPERATE_CLOSE, SS_OPERATE_ACK);
		mPlugCmdMap.put(SS_QUARY_POWER, SS_QUARY_POWER_ACK);

		mPlugCmdMap.put(SS_QUARY_VER, SS_QUARY_VER_ACK);

		mPlugCmdMap.put(SS_QUARY_POWER, SS_QUARY_POWER_ACK);

		mPlugCmdMap.put(SS_SET_TIME, SS_SET_TIME_ACK);

		mPlugCmdMap.put(BROADCAST_FIND, BROADCAST_FIND_ACK);

		mPlugCmdMap.put(SS_SET_NAME, SS_SET_NAME_ACK);
		mPlugCmdMap.put(SS_SET_PWD, SS_SET_PWD_ACK);

		mPlugCmdMap.put(SS_QUARY_SHARED, SS_QUARY_SHARED_ACK);
		mPlugCmdMap.put(SS_SET_SHARED, SS_SET_SHARED_ACK);
		mPlugCmdMap.put(SS_QUARY_DEVICE_TYPE, SS_QUARY_DEVICE_TYPE_ACK);
		mPlugCmdMap.put(SS_SET_DEVICE_USE, SS_SET_DEVICE_USE_ACK);
		mPlugCmdMap.put(SS_QUARY_DAOJISHI, SS_QUARY_DAOJISHI_ACK);
		mPlugCmdMap.put(SS_QUARY_DINGSHI, SS_QUARY_DINGSHI_ACK);
		mPlugCmdMap.put(SS_QUARY_CYCLE, SS_QUARY_CYCLE_ACK);

		mPlugCmdMap.put(SS_SET_DAOJISHI, SS_SET_DAOJISHI_ACK);
		mPlugCmdMap.put(SS_SET_DINGSHI, SS_SET_DINGSHI_ACK);
		mPlugCmdMap.put(SS_SET_CYCLE, SS_SET_CYCLE_ACK);
		mPlugCmdMap.put(SS_QUARY_ALL_TASK, SS_QUARY_ALL_TASK_ACK);
		mPlugCmdMap.put(SS_ENABLE_TASK, SS_ENABLE_TASK_ACK);
		mPlugCmdMap.put(SS_SET_ALL_TASK, SS_SET_ALL_TASK_ACK);

	}

	/**
	 * 制作命令
	 */
	private UDPData makeCmd(SmartDeviceBean sdb, byte funId, byte[] data, SystemCenter.NetType netType,
			NetCallBack ncb) {
		int pos = 0;
		int dataLen = 0;
		// A null payload counts as empty, which gives the bare 9-byte frame used by
		// getBroadcastFindCmd.
		if (null == data) {
			dataLen = 0;
		} else {
			dataLen = data.length;
		}
		// 协议 帧头(2字节)，类型(1字节)，长度(2字节，命令+数据)，命令(1 字节)
		byte[] cmdbuffer = new byte[PACKETMINLEN + dataLen];
		cmdbuffer[pos++] = HEAD;
		cmdbuffer[pos++] = HEAD;
		UDPData udpData = new UDPData();
		cmdbuffer[pos++] = FunSmartPlug;
		// The length field counts the command byte plus the payload, so a 19-byte payload writes
		// 20. checkData reads recv[3] as the low byte and recv[4] as the high byte of this value.
		cmdbuffer[pos++] = MyTools.getByte2(dataLen + 1)[0];
		cmdbuffer[pos++] = MyTools.getByte2(dataLen + 1)[1];

		// GLOBAL sends set the top bit of the command byte, so SS_QUARY_STATE (0) goes out as
		// 0x80, while BROADCAST_FIND is sent unchanged; LOCAL sends use the id as is.
		switch (netType) {
		case GLOBAL:
			if (BROADCAST_FIND == funId) {
				cmdbuffer[pos++] = funId;
			} else {
				cmdbuffer[pos++] = (byte) (funId | GLOABL_FLAG);
			}
			break;
		case LOCAL:
			cmdbuffer[pos++] = funId;
			break;

		}

		for (int i = 0; i < dataLen; i++) {
			cmdbuffer[pos++] = data[i];
		}

		// Check byte, followed by the two END markers that checkData expects as the last two
		// bytes.
		cmdbuffer[pos++] = CHECKBIT;
		cmdbuffer[pos++] = END;

		cmdbuffer[pos++] = END;

		// mFunId keeps the id without GLOABL_FLAG, so it matches the keys of mPlugCmdMap on either
		// network.
		udpData.mFunId = funId; // 命令
		udpData.mSendData = cmdbuffer; // 数据
		udpData.mSmartDevice = sdb;
		udpData.mNetCallBack = ncb;
		return udpData;
	}

	/**
	 * 制作 手机 mac + 插座 MAC + 插座 PWD
	 */
	private byte[] getSmartSocketCmd(byte[] phoneMac, byte[] plugMac, String plugPwd) {
		byte[] cmdbuffer = null;
		;
		int pos = 0;
		// If either MAC is null, the result stays null.
		if (null == phoneMac || null == plugMac) {
		} else {
			if (null == plugPwd) {
				plugPwd = "";
			}
			// Three length-prefixed fields: phone MAC, plug MAC, password. With two 6-byte MACs
			// and the password "1234" the block is 1+6+1+6+1+4 = 19 bytes; a null password becomes
			// an empty field with prefix 0.
			cmdbuffer = new byte[1 + phoneMac.length + 1 + plugMac.length + 1 + plugPwd.length()];
			cmdbuffer[pos++] = (byte) phoneMac.length;
			for (int i = 0; i < phoneMac.length; i++) {
				cmdbuffer[pos++] = phoneMac[i];
			}
			System.out.println("手机MAC:" + Arrays.toString(phoneMac));

			cmdbuffer[pos++] = (byte) plugMac.length;
			for (int i = 0; i < plugMac.length; i++) {
				cmdbuffer[pos++] = plugMac[i];
			}
			System.out.println("插座MAC:" + Arrays.toString(plugMac));

			cmdbuffer[pos++] = (byte) plugPwd.length();
			for (int i = 0; i < plugPwd.length(); i++) {
				// Each char is narrowed to its low 8 bits, so only single-byte password characters
				// go out unchanged.
				cmdbuffer[pos++] = (byte) plugPwd.charAt(i);
			}
		}
		return cmdbuffer;
	}

	/**
	 * 获取查询插座状态命令
	 */
	public UDPData getQuarySSStateCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询插座状态命令", this);
		// The bean must be a SmartPlug, because the cast is what supplies the byte MAC through
		// get_mac.
		SmartPlug tmp = (SmartPlug) sdb;
		return makeCmd(sdb, SmartPlugCommand.SS_QUARY_STATE,
				getSmartSocketCmd(MyPhone.PhoneMac, tmp.get_mac(), tmp.getSmartdevice_pwd()), netType, ncb);
	}

	/**
	 * 获取打开插座命令
	 */
	public UDPData getOpenSSCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取打开插座命令", this);
		SmartPlug tmp = (SmartPlug) sdb;
		return makeCmd(sdb, SmartPlugCommand.SS_OPERATE_OPEN,
				getSmartSocketCmd(MyPhone.PhoneMac, tmp.get_mac(), tmp.getSmartdevice_pwd()), netType, ncb);
	}

	/**
	 * 获取关闭插座命令
	 */
	public UDPData getCloseSSCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb) {

		MyRecord.RecordInfo("获取关闭插座命令", this);
		SmartPlug tmp = (SmartPlug) sdb;
		return makeCmd(sdb, SmartPlugCommand.SS_OPERATE_CLOSE,
				getSmartSocketCmd(MyPhone.PhoneMac, tmp.get_mac(), tmp.getSmartdevice_pwd()), netType, ncb);
	}

	/**
	 * 获取查询插座功耗命令
	 */
	public UDPData getQuarySSPowerCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询插座功耗信息命令", this);
		// Same identity-only payload as the state query; only the command id differs, and the
		// reply id comes from mPlugCmdMap.
		SmartPlug tmp = (SmartPlug) sdb;
		return makeCmd(sdb, SmartPlugCommand.SS_QUARY_POWER,
				getSmartSocketCmd(MyPhone.PhoneMac, tmp.get_mac(), tmp.getSmartdevice_pwd()), netType, ncb);
	}

	/**
	 * 获取查询插座倒计时命令
	 */
	public UDPData getQuarySSDaojishiCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询插座倒计时命令", this);
		SmartPlug tmp = (SmartPlug) sdb;
		return makeCmd(sdb, SmartPlugCommand.SS_QUARY_DAOJISHI,
				getSmartSocketCmd(MyPhone.PhoneMac, tmp.get_mac(), tmp.getSmartdevice_pwd()), netType, ncb);
	}

	/**
	 * 获取查询插座定时命令
	 */
	public UDPData getQuarySSDingshiCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询插座定时命令", this);
		SmartPlug tmp = (SmartPlug) sdb;
		return makeCmd(sdb, SmartPlugCommand.SS_QUARY_DINGSHI,
				getSmartSocketCmd(MyPhone.PhoneMac, tmp.get_mac(), tmp.getSmartdevice_pwd()), netType, ncb);
	}

	/**
	 * 获取查询插座循环命令
	 */
	public UDPData getQuarySSCycleCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询插座循环命令", this);
		SmartPlug tmp = (SmartPlug) sdb;
		return makeCmd(sdb, SmartPlugCommand.SS_QUARY_CYCLE,
				getSmartSocketCmd(MyPhone.PhoneMac, tmp.get_mac(), tmp.getSmartdevice_pwd()), netType, ncb);
	}

	public UDPData getQuaryAllTaskCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询插座所有任务命令", this);
		SmartPlug panel = (SmartPlug) sdb;
		// The all-task query sends the identity block alone; the task list comes back under
		// SS_QUARY_ALL_TASK_ACK.
		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, panel.get_mac(), panel.getSmartdevice_pwd());

		return makeCmd(sdb, SS_QUARY_ALL_TASK, data1, netType, ncb);
	}

	/**
	 * 获取设置倒计时命令
	 */
	public UDPData getSetSSDaojishi(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取设置插座倒计时命令", this);
		SmartPlug ss = (SmartPlug) sdb;
		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(), ss.getSmartdevice_pwd());
		// The countdown task bytes of the plug's own task object are appended after the identity
		// block, so that task must be set on the SmartPlug before this call.
		byte[] data2 = ss.getmCutdownTask().getCmd_Ver2();
		byte[] cmdbuffer = new byte[data1.length + data2.length];
		for (int i = 0; i < data1.length; i++) {
			cmdbuffer[i] = data1[i];
		}

		for (int i = 0; i < data2.length; i++) {
			cmdbuffer[data1.length + i] = data2[i];
		}

		return makeCmd(sdb, SmartPlugCommand.SS_SET_DAOJISHI, cmdbuffer, netType, ncb);
	}

	/**
	 * 获取设置定时命令
	 */
	public UDPData getSetSSDingshi(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取设置定时命令", this);
		SmartPlug ss = (SmartPlug) sdb;
		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(), ss.getSmartdevice_pwd());
		// The program task supplies its bytes through getCmdToAll, and they are placed directly
		// after the identity block.
		byte[] data2 = ss.getmProgramTask().getCmdToAll();

		byte[] cmdbuffer = new byte[data1.length + data2.length];
		for (int i = 0; i < data1.length; i++) {
			cmdbuffer[i] = data1[i];
		}

		for (int i = 0; i < data2.length; i++) {
			cmdbuffer[data1.length + i] = data2[i];
		}

		return makeCmd(ss, SmartPlugCommand.SS_SET_DINGSHI, cmdbuffer, netType, ncb);
	}

	/**
	 * 获取设置循环命令
	 */
	public UDPData getSetSSCycle(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取设置循环命令", this);
		SmartPlug ss = (SmartPlug) sdb;
		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(), ss.getSmartdevice_pwd());
		// The interval task bytes follow the identity block, laid out the same way as in the
		// countdown and program builders.
		byte[] data2 = ss.getmIntervalTask().getCmd();

		byte[] cmdbuffer = new byte[data1.length + data2.length];
		for (int i = 0; i < data1.length; i++) {
			cmdbuffer[i] = data1[i];
		}

		for (int i = 0; i < data2.length; i++) {
			cmdbuffer[data1.length + i] = data2[i];
		}

		return makeCmd(ss, SmartPlugCommand.SS_SET_CYCLE, cmdbuffer, netType, ncb);
	}

	/**
	 * 获取设置时间命令
	 */
	public UDPData getSetSSTime(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取设置时间命令", this);
		// Unlike the other builders, this one needs no SmartPlug: the bean's MAC string is
		// converted with strMacToByte, so any SmartDeviceBean works.
		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, MyTools.strMacToByte(sdb.getSmartdevice_mac()),
				sdb.getSmartdevice_pwd());
		// The 8-byte time block from getPhoneTime follows the identity block.
		byte[] data2 = getPhoneTime();

		byte[] cmdbuffer = new byte[data1.length + data2.length];
		for (int i = 0; i < data1.length; i++) {
			cmdbuffer[i] = data1[i];
		}

		for (int i = 0; i < data2.length; i++) {
			cmdbuffer[data1.length + i] = data2[i];
		}

		return makeCmd(sdb, SmartPlugCommand.SS_SET_TIME, cmdbuffer, netType, ncb);

	}

	/**
	 * 获取设置可用命令
	 */
	public UDPData getSetSSUse(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb, boolean b) {

		MyRecord.RecordInfo("获取设置可用命令", this);
		SmartPlug sp = (SmartPlug) sdb;
		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(), sp.getSmartdevice_pwd());
		byte[] data2 = new byte[2];
		byte[] cmdbuffer = new byte[data1.length + data2.length];
		// The second byte is the inverse of the flag: b true sends 0x00 and false sends 0x01, the
		// opposite of the mapping in getSetSharedCmd.
		data2[0] = 0x01;
		if (b) {
			data2[1] = 0x00;
		} else {
			data2[1] = 0x01;
		}
		for (int i = 0; i < data1.length; i++) {
			cmdbuffer[i] = data1[i];
		}

		for (int i = 0; i < data2.length; i++) {
			cmdbuffer[data1.length + i] = data2[i];
		}

		return makeCmd(sdb, SmartPlugCommand.SS_SET_DEVICE_USE, cmdbuffer, netType, ncb);
	}

	/**
	 * 获取设置名称命令
	 */
	public UDPData getSetNameCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb, String name) {
		MyRecord.RecordInfo("获取设置名称命令", this);
		UDPData udpData = null;
		// A temporary SmartPlug turns the stored MAC string into bytes, so sdb need not be a
		// SmartPlug here.
		SmartPlug ss = new SmartPlug();
		ss.setMacStr(sdb.getSmartdevice_mac());
		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(), sdb.getSmartdevice_pwd());
		byte[] data2 = getSetNameCmd(name);

		// Returns null instead of a frame when either the identity block or the encoded name is
		// null.
		if (null == data1 || null == data2) {

		} else {
			byte[] cmdbuffer = new byte[data1.length + data2.length];
			for (int i = 0; i < data1.length; i++) {
				cmdbuffer[i] = data1[i];
			}

			for (int i = 0; i < data2.length; i++) {
				cmdbuffer[data1.length + i] = data2[i];
			}
			udpData = makeCmd(sdb, SmartPlugCommand.SS_SET_NAME, cmdbuffer, netType, ncb);
		}
		return udpData;
	}

	public UDPData getQuaryDeviceTypeCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询设备类型命令", this);
		SmartPlug tmp = (SmartPlug) sdb;
		return makeCmd(sdb, SmartPlugCommand.SS_QUARY_DEVICE_TYPE,
				getSmartSocketCmd(MyPhone.PhoneMac, tmp.get_mac(), tmp.getSmartdevice_pwd()), netType, ncb);

	}

	/**
	 * 获取查询共享命令
	 */
	public UDPData getQuarySharedCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询共享命令", this);
		SmartPlug tmp = (SmartPlug) sdb;
		return makeCmd(sdb, SmartPlugCommand.SS_QUARY_SHARED,
				getSmartSocketCmd(MyPhone.PhoneMac, tmp.get_mac(), tmp.getSmartdevice_pwd()), netType, ncb);

	}

	/**
	 * 获取设置共享命令
	 */
	public UDPData getSetSharedCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb, boolean b) {

		MyRecord.RecordInfo("获取设置共享命令", this);
		SmartPlug ss = (SmartPlug) sdb;
		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(), ss.getSmartdevice_pwd());
		// The two bytes from getSetSharedCmd follow the identity block.
		byte[] data2 = getSetSharedCmd(b);
		byte[] cmdbuffer = new byte[data1.length + data2.length];
		for (int i = 0; i < data1.length; i++) {
			cmdbuffer[i] = data1[i];
		}

		for (int i = 0; i < data2.length; i++) {
			cmdbuffer[data1.length + i] = data2[i];
		}

		return makeCmd(sdb, SmartPlugCommand.SS_SET_SHARED, cmdbuffer, netType, ncb);

	}

	/**
	 * 获取广播查找命令
	 */
	public UDPData getBroadcastFindCmd() {
		MyRecord.RecordDebug("获取广播查找插座命令", this);
		// Discovery has no device, payload or callback and is always sent LOCAL, so the frame is
		// the bare 9 bytes with a length field of 1.
		return makeCmd(null, SmartPlugCommand.BROADCAST_FIND, null, SystemCenter.NetType.LOCAL, null);
	}

	/**
	 * 分析接收到的数据
	 */
	public UDPData analysisRecvData(UDPData uData, SystemCenter.NetType netType) {
		UDPData udpData = null;
		byte[] recv = (byte[]) uData.mRecvData;
		// Frames that fail checkData produce null rather than a UDPData.
		if (checkData(recv)) {
			udpData = new UDPData();
			// 确定功能
			byte fun = recv[5];

			// For GLOBAL the top bit is cleared, so a received 0x80 compares equal to
			// SS_QUARY_STATE.
			switch (netType) {
			case GLOBAL:
				// 去掉全局标志
				fun = (byte) (fun & 0x7F);
				break;
			case LOCAL:
				break;
			}
			// A new bean is built from the reply rather than looked up. It carries only the MAC,
			// the source IP and, for type byte 0x05, the PLUG type; any other type byte leaves the
			// type unset.
			SmartPlug tmp = new SmartPlug();
			tmp.set_mac(MyTools.getPartData(recv, ACK_MAC_POS_S, ACK_MAC_POS_E));

			SmartDeviceBean sdb = new SmartDeviceBean();

			byte deviceType = recv[2];

			switch (deviceType) {
			case 0x05:
				sdb.setSmartType(SmartDeviceBean.SmartDeviceType.PLUG);
				break;
			}
			sdb.setSmartdevice_mac(tmp.getMacStr());

			sdb.setSmartdevice_ip(uData.mSrcIp);

			udpData.mSmartDevice = sdb;

			udpData.mFunId = fun;
			// The raw bytes and the source address are passed on, so later handlers can read
			// payload fields themselves.
			udpData.mRecvData = uData.mRecvData;
			udpData.mSrcIp = uData.mSrcIp;
		}

		return udpData;
	};

	/**
	 * 分析广播查找插座返回
	 */
	public UDPData analysisBroadcastFindACK(byte[] recv) {
		MyRecord.RecordDebug("分析广播查找插座返回", this);
		SmartPlug tmp = new SmartPlug();
		UDPData udpData = null;
		// Only a null or short buffer is rejected here; the frame markers and length field are not
		// checked, unlike in analysisRecvData.
		if (null == recv || recv.length < ACK_MAC_POS_E) {

		} else {
			tmp.set_mac(MyTools.getPartData(recv, ACK_MAC_POS_S, ACK_MAC_POS_E));
			// The bytes after the MAC span, up to index recv.length - 1, are handed to
			// setNamePwdSsid; the name, password and SSID read below come from that parse.
			tmp.setNamePwdSsid(MyTools.getPartData(recv, ACK_MAC_POS_E + 1, recv.length - 1));
			udpData = new UDPData();

			udpData.mFunId = BROADCAST_FIND_ACK;
			byte deviceType = recv[2];

			SmartDeviceBean sdb = new SmartDeviceBean();

			sdb.setSmartdevice_mac(tmp.getMacStr());
			sdb.setSmartdevice_name(tmp.getSmartdevice_name());

			// Marks the device as found by discovery and gives it an empty icon string.
			sdb.setSmartdevice_find(1);
			sdb.setSmartdevice_pwd(tmp.getSmartdevice_pwd());
			sdb.setSmartdevice_icon("");
			sdb.setSmartdevice_ssid(tmp.getSmartdevice_ssid());

			switch (deviceType) {
			case 0x05:
				sdb.setSmartType(SmartDeviceBean.SmartDeviceType.PLUG);
				break;
			}
			udpData.mSmartDevice = sdb;
		}

		return udpData;
	}

	/**
	 * 校验数据
	 */
	private boolean checkData(byte[] recv) {
		boolean right = false;
		if (null == recv || recv.length < PACKETMINLEN) {
			MyRecord.RecordError("帧封装不对", this);
			return right;
		}
		int len = recv.length;
		// Checks the two HEAD bytes, type 0x05 and the two END markers at the tail; the check byte
		// before them is ignored.
		if (recv[0] == HEAD && recv[1] == HEAD && recv[2] == FunSmartPlug && recv[len - 1] == END
				&& recv[len - 2] == END) {
			// The payload length is the total minus 9, plus 1 for the command byte. A 28-byte
			// frame must therefore carry 20 here, with recv[3]=20 and recv[4]=0.
			if (len - PACKETMINLEN + 1 != (recv[3] & 0xFF) + ((recv[4] & 0xFF) * 256)) {
				MyRecord.RecordError("长度不对", this);
			} else {
				right = true;
			}
		} else {
			MyRecord.RecordError("帧封装不对", this);
		}

		return right;

	}

	/**
	 * 获取手机时间(年月日时分秒)
	 */
	private byte[] getPhoneTime() {
		// Eight bytes: a count of 7 followed by the seven value bytes. The values are read from
		// Calendar.getInstance(), that is, the phone's default time zone.
		byte[] data = new byte[8];
		int pos = 0;
		// 0：长度；1-2年；3月；4日；5时；6分；7秒

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so the month byte written below adds 1, and January goes
		// out as 1.
		int moth = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		data[pos++] = 0x07;
		// 年

		data[pos++] = MyTools.getByte2(year)[0];
		// Both year bytes come from MyTools.getByte2, so their order is whatever that helper
		// produces.
		data[pos++] = MyTools.getByte2(year)[1];

		// 月
		data[pos++] = (byte) (moth + 1);
		// 日
		data[pos++] = (byte) day;
		// 时
		data[pos++] = (byte) hour;
		// 分
		data[pos++] = (byte) minute;
		// 秒
		data[pos++] = (byte) second;

		return data;
	}

	/**
	 * 获取设置名称命令字节
	 */
	public byte[] getSetNameCmd(String name) {
		byte[] cmd = null;
		int pos = 0;
		byte[] data = null;
		try {
			// Encoded as GB2312, so one Chinese character takes two bytes. If the charset is
			// unavailable, data stays null and the method returns null.
			data = name.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (null == data) {
		} else {
			int len = data.length;
			cmd = new byte[1 + len];

			pos = 0;
			MyRecord.RecordInfo("修改名称:" + name, this);
			MyRecord.RecordInfo("名称长度:" + len, this);
			MyRecord.RecordInfo("名称数组:" + Arrays.toString(data), this);
			// A one-byte length prefix, so a name must encode to at most 255 bytes for the prefix
			// to hold its count.
			cmd[pos++] = (byte) len;
			for (int i = 0; i < len; i++) {
				cmd[pos++] = data[i];
			}
		}
		return cmd;
	}

	/**
	 * 获取设置共享命令
	 */
	public byte[] getSetSharedCmd(boolean shared) {
		// Two bytes: 0x01, then 1 for shared or 0 for not shared.
		byte[] cmd = new byte[2];
		int pos = 0;
		cmd[pos++] = 0x01;
		if (shared) {
			cmd[pos++] = 0x01;
		} else {
			cmd[pos++] = 0x00;
		}
		return cmd;
	}

}
