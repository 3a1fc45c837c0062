/*
 * Builds and parses the UDP frames exchanged with a wall switch, in two layouts. In the legacy
 * frame, makeCmd writes the header, a length, the function id and the payload; for GLOBAL sends it
 * sets the top bit of the id. The 3.0 frame, written by makeCmd2, adds a source MAC and a target
 * MAC before the length. Most public getters build the payload with getSmartSocketCmd
 * (length-prefixed phone MAC, switch MACs, password and an optional channel byte) and append task,
 * time, name or flag bytes. analysisRecvData checks a reply with checkData, picks the layout, and
 * copies the id and MACs into a new SmartDeviceBean.
 */
package com.aldaza.tech.midi.smart.wallswitch.command;

import android.util.Log;

import cn.l15.smart_home_library.db.SmartDeviceBean;

import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter.NetType;
import com.aldaza.tech.midi.smart.net.UDPData;
import com.aldaza.tech.midi.smart.utils.MyPhone;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.wallswitch.entity.MotionInfo;
import com.aldaza.tech.midi.smart.wallswitch.entity.SceneInfo;
import com.aldaza.tech.midi.smart.wallswitch.entity.SmartWallSwitch;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SmartWallSwitchCommand {

	/**
	 * Frame delimiters: every frame built here starts with two HEAD bytes and ends with two END
	 * bytes, and checkData rejects replies that lack them.
	 */
	public final static byte HEAD = '$';
	public final static byte END = '#';
	/**
	 * Written at index 3 and again just before the END bytes. No checksum is ever computed, so the
	 * byte is always 0x00, and checkData does not read it.
	 */
	public final static byte CHECKBIT = 0x00;

	public final static byte FunWallSwitch = 0x0b;

	/**
	 * Has the same value as the bit makeCmd ORs into the function id for GLOBAL sends and that
	 * analysisRecvData clears with 0x7F on GLOBAL replies; both places use the literal rather than
	 * this constant.
	 */
	public final static byte GLOABL_FLAG = (byte) 0x80;

	/**
	 * Byte offsets of the device MAC (7..12) and the 2.4G MAC (14..19) in a legacy reply, read
	 * through MyTools.getPartData. ACK_24MAC_POS_E is also the length threshold that checkData and
	 * analysisBroadcastFindACK use.
	 */
	public final static byte ACK_MAC_POS_S = 7;
	public final static byte ACK_MAC_POS_E = 12;
	public final static byte ACK_24MAC_POS_S = 14;
	public final static byte ACK_24MAC_POS_E = 19;

	public final static byte BROADCAST_FIND = (byte) 0x48;
	public final static byte BROADCAST_FIND_ACK = 0x0a;


	/**
	 * checkData also rejects any frame of ACK_24MAC_POS_E (19) bytes or fewer, so the smallest
	 * reply that passes is 20 bytes, not 9.
	 */
	public final static byte PACKETMINLEN = 9; //最小包长度
	
	
	/**
	 * Maps each request id to the id of the reply expected for it. The map is static, so it is
	 * shared by every instance and stays empty until the first constructor call fills it.
	 */
	public static Map<Byte, Byte> mWallSwitchCmdMap = new HashMap<Byte, Byte>();
	/**
	 * Each construction puts the same pairs again, which leaves the map unchanged. SS_QUARY_POWER
	 * is put twice with the same value, so the second put has no effect.
	 */
	public SmartWallSwitchCommand() {
		mWallSwitchCmdMap.put(SS_QUARY_STATE, SS_QUARY_STATE_ACK);
		mWallSwitchCmdMap.put(SS_OPERATE_OPEN, SS_OPERATE_ACK);
		mWallSwitchCmdMap.put(SS_QUARY_POWER, SS_QUARY_POWER_ACK);
		mWallSwitchCmdMap.put(SS_QUARY_VER, SS_QUARY_VER_ACK);
		mWallSwitchCmdMap.put(SS_QUARY_POWER, SS_QUARY_POWER_ACK);
		mWallSwitchCmdMap.put(SS_SET_TIME, SS_SET_TIME_ACK);
		mWallSwitchCmdMap.put(BROADCAST_FIND, BROADCAST_FIND_ACK);
		mWallSwitchCmdMap.put(SS_SET_NAME, SS_SET_NAME_ACK);
		mWallSwitchCmdMap.put(SS_SET_PWD, SS_SET_PWD_ACK);
		mWallSwitchCmdMap.put(SS_QUARY_SHARED, SS_QUARY_SHARED_ACK);
		mWallSwitchCmdMap.put(SS_SET_SHARED, SS_SET_SHARED_ACK);
		mWallSwitchCmdMap.put(SS_QUARY_DEVICE_TYPE, SS_QUARY_DEVICE_TYPE_ACK);
		mWallSwitchCmdMap.put(SS_SET_DEVICE_USE, SS_SET_DEVICE_USE_ACK);
		mWallSwitchCmdMap.put(SS_QUARY_DAOJISHI, SS_QUARY_DAOJISHI_ACK);
		mWallSwitchCmdMap.put(SS_QUARY_DINGSHI, SS_QUARY_DINGSHI_ACK);
		mWallSwitchCmdMap.put(SS_QUARY_CYCLE, SS_QUARY_CYCLE_ACK);
		mWallSwitchCmdMap.put(SS_SET_DAOJISHI, SS_SET_DAOJISHI_ACK);
		mWallSwitchCmdMap.put(SS_SET_DINGSHI, SS_SET_DINGSHI_ACK);
		mWallSwitchCmdMap.put(SS_SET_CYCLE, SS_SET_CYCLE_ACK);
		mWallSwitchCmdMap.put(SS_QUARY_ALL_TASK, SS_QUARY_ALL_TASK_ACK);
		mWallSwitchCmdMap.put(SS_ENABLE_TASK, SS_ENABLE_TASK_ACK);
		mWallSwitchCmdMap.put(SS_SET_ALL_TASK, SS_SET_ALL_TASK_ACK);
		mWallSwitchCmdMap.put(SS_QUARY_NAME, SS_QUARY_NAME_ACK);
		mWallSwitchCmdMap.put(SS_FIND_SLAVE, SS_FIND_SLAVE_ACK);
		// the 3.0 ("433") ids get the acks of their first-version twins; setting a scene gets 0x51
		mWallSwitchCmdMap.put((byte) (SS_QUARY_STATE | 0x80), SS_QUARY_STATE_ACK);
		mWallSwitchCmdMap.put((byte) 0xa8, SS_QUARY_ALL_TASK_ACK);
		mWallSwitchCmdMap.put((byte) 0xe0, SS_FIND_SLAVE_ACK);
		mWallSwitchCmdMap.put(SS_QUARY_DAOJISHI_ACK, SS_QUARY_DINGSHI_ACK);
	}
	
	// 查询
	public final static byte SS_QUARY_STATE = 0x00;
	public final static byte SS_QUARY_STATE_ACK = 0x01;
	
	public final static byte SS_QUARY_NAME = 0x02;
	public final static byte SS_QUARY_NAME_ACK = 0x03;

	public final static byte SS_QUARY_VER = 0x1c;
	public final static byte SS_QUARY_VER_ACK = 0x1d;
	
	public final static byte SS_QUARY_POWER = 0x26;
	public final static byte SS_QUARY_POWER_ACK = 0x27;
	
	public final static byte SS_QUARY_SHARED = 0x4c;
	public final static byte SS_QUARY_SHARED_ACK = 0x4d;
	
	public final static byte SS_QUARY_DEVICE_TYPE = 0x56;
	public final static byte SS_QUARY_DEVICE_TYPE_ACK = 0x57;
	
	public final static byte SS_QUARY_DAOJISHI = 0x30;
	public final static byte SS_QUARY_DAOJISHI_ACK = 0x50;
	
	public final static byte SS_QUARY_DINGSHI = 0x32;
	public final static byte SS_QUARY_DINGSHI_ACK = 0x51;
	
	public final static byte SS_QUARY_CYCLE = 0x34;
	public final static byte SS_QUARY_CYCLE_ACK = 0x35;
	
	public final static byte SS_QUARY_ALL_TASK = 0x44;
	public final static byte SS_QUARY_ALL_TASK_ACK = 0x55;

	
	// 设置
	public final static byte SS_OPERATE_OPEN = 0x20;
	public final static byte SS_OPERATE_ACK = 0x21;
	
	public final static byte SS_PWD_ERROR_ACK = 0x19;
	
	public final static byte SS_ENABLE_TASK = 0x46;
	public final static byte SS_ENABLE_TASK_ACK = 0x47;
	
	
	
	public final static byte SS_SET_NAME = 0x4a;
	public final static byte SS_SET_NAME_ACK = 0x4b;
	
	public final static byte SS_SET_PWD = 0x5c;
	public final static byte SS_SET_PWD_ACK = 0x5d;
	
	public final static byte SS_SET_SHARED = 0x4e;
	public final static byte SS_SET_SHARED_ACK = 0x4f;
	
	public final static byte SS_SET_DEVICE_USE = 0x58;
	public final static byte SS_SET_DEVICE_USE_ACK = 0x59;

	
	// 功能码.
	public final static byte SS_DEVICE_USED = 0x1b;
	public final static byte SS_SET_TIME = 0x40;
	public final static byte SS_SET_TIME_ACK = 0x41;
	
	
	
	/*
	 * 倒计时
	 */
	public final static byte SS_SET_DAOJISHI = 0x52;
	public final static byte SS_SET_DAOJISHI_ACK= 0x39;

	
	/*
	 * 定时
	 */
	public final static byte SS_SET_DINGSHI = 0x53;
	public final static byte SS_SET_DINGSHI_ACK= 0x3b;
	
	/*
	 * 循环
	 */
	public final static byte SS_SET_CYCLE = 0x3c;
	public final static byte SS_SET_CYCLE_ACK= 0x3d;
	
	/*
	 * 查询从机 
	 */
	public final static byte SS_FIND_SLAVE = 0x62;
	public final static byte SS_FIND_SLAVE_ACK= 0x63;
	
	/*
	 * 设置所有定时
	 */
	public final static byte SS_SET_ALL_TASK = 0x54;
	public final static byte SS_SET_ALL_TASK_ACK= 0x43;
	
	
	/**
	 * Legacy frame: $ $ 0x0b 0x00, two length bytes, the id, the payload, 0x00 # #. Callers pass a
	 * null sdb only for the broadcast search, which is why the log below is guarded.
	 */
	private UDPData makeCmd(SmartDeviceBean sdb, byte funId, byte[] data, NetType netType, NetCallBack ncb) {
		int dataLen = (data == null) ? 0 : data.length ;
		// The size works out to 10 + dataLen. For a broadcast with no data that gives a 10-byte
		// frame: 2 head, type, check, 2 length, id, check, 2 end.
		byte[] cmdbuffer = new byte[16 + dataLen - 6];
		int pos = 0;
		cmdbuffer[pos++] = HEAD;
		cmdbuffer[pos++] = HEAD;
		UDPData udpData = new UDPData();
		cmdbuffer[pos++] = FunWallSwitch;
		cmdbuffer[pos++] = CHECKBIT;
		// The length field counts the id byte plus the payload, so an empty payload encodes 1. The
		// byte order comes from MyTools.getByte2.
		cmdbuffer[pos++] = MyTools.getByte2(dataLen + 1)[0];
		cmdbuffer[pos++] = MyTools.getByte2(dataLen + 1)[1];

		switch(netType) {
		case LOCAL:
			cmdbuffer[pos++] = funId;
			break;
		// Remote sends mark the id with 0x80, so 0x00 goes out as 0x80, but the broadcast search
		// id 0x48 is always sent unchanged. The returned mFunId keeps the unmarked id.
		case GLOBAL:
			if(BROADCAST_FIND == funId) {
				cmdbuffer[pos++] = funId;
			} else {
				cmdbuffer[pos++] = (byte) (funId | 0x80);
			}
			
			break;
		default:
			break;
		}

		for (int i = 0; i < dataLen; i++) {
			cmdbuffer[pos++] = data[i];
		}
		cmdbuffer[pos++] = CHECKBIT;
		cmdbuffer[pos++] = END;
		cmdbuffer[pos++] = END;
		udpData.mFunId = funId;
		udpData.mSendData = cmdbuffer;
		udpData.mSmartDevice = sdb;
		udpData.mNetCallBack = ncb;
		// 广播查找时没有设备
		if (sdb != null) {
			Log.e("sunke", "sdb ssid =" + sdb.getSmartdevice_ssid() + "sdb mac "
					+sdb.getSmartdevice_mac()
					);
		}
		return udpData;
	}
	

	
	/**
	 * 3.0 frame addressed by MAC: $ $ 0x0b 0x00, source MAC at 4..9, target MAC at 10..15, length
	 * at 16..17, id at 18, payload from 19, then 0x00 # #. netType is not used, so the id is
	 * written exactly as given; callers pass ids that already carry 0x80 where needed.
	 */
	private UDPData makeCmd2(SmartDeviceBean sdb, byte funId, byte[] destAddress, byte[] data, NetType netType, NetCallBack ncb) {
		
		int dataLen = (data == null) ? 0 : data.length ;
		// Sized as 22 + dataLen on the assumption that both MACs convert to 6 bytes each. With no
		// payload the frame is 22 bytes and the length field holds 1.
		byte[] cmdbuffer = new byte[6 + 12 + dataLen + 4];
		int pos = 0;
		cmdbuffer[pos++] = HEAD;
		cmdbuffer[pos++] = HEAD;
		UDPData udpData = new UDPData();
		cmdbuffer[pos++] = FunWallSwitch;
		cmdbuffer[pos++] = CHECKBIT;
		// The source address is always the MAC of sdb, so sdb must not be null here, unlike in
		// makeCmd.
		byte[] sourceAddress = MyTools.strMacToByte(sdb.getSmartdevice_mac());
		
		for (int i = 0; i < sourceAddress.length; i++) {
			cmdbuffer[pos++] = sourceAddress[i];
		}
		

		for (int i = 0; i < destAddress.length; i++) {
			cmdbuffer[pos++] = destAddress[i];
		}
		
		cmdbuffer[pos++] = MyTools.getByte2(dataLen + 1)[0];
		cmdbuffer[pos++] = MyTools.getByte2(dataLen + 1)[1];
		
		cmdbuffer[pos++] = funId;

		for (int i = 0; i < dataLen; i++) {
			cmdbuffer[pos++] = data[i];
		}
		cmdbuffer[pos++] = CHECKBIT;
		cmdbuffer[pos++] = END;
		cmdbuffer[pos++] = END;
		udpData.mFunId = funId;
		udpData.mSendData = cmdbuffer;
		udpData.mSmartDevice = sdb;
		udpData.mNetCallBack = ncb;
		
		return udpData;
	}
	
	
	
	
	/**
	 * Serialises the credentials every legacy command carries. Each field is written as
	 * [length][bytes] in this order: phone MAC, switch MAC, 2.4G MAC, password, then [1][choose]
	 * when chooselength is non-zero. It returns null when the phone MAC or the switch MAC is null.
	 */
	private byte[] getSmartSocketCmd(final byte[] phoneMac, final byte[] wallswitchMac, final byte[] wallswitch24Mac, String wallswitchPwd, int chooselength, int choose) {
		byte[] cmdbuffer = null;
		if (null == phoneMac || null == wallswitchMac) {
			return null;
		}
		if (wallswitchPwd == null) {
			wallswitchPwd = "";
		}
		int cmd_len;
		if (chooselength == 0) {
			// Four length prefixes plus the field lengths. With three 6-byte MACs and password
			// "1234" that is 4 + 18 + 4 = 26 bytes, or 28 when callers pass chooselength 2. Only
			// two choose bytes are ever written, so the extra length must be 2.
			cmd_len = phoneMac.length + 1 + 1 + wallswitchMac.length + 1 + wallswitch24Mac.length + 1 + wallswitchPwd.length();
		} else {
			cmd_len = phoneMac.length + 1 + 1 + wallswitchMac.length + 1 + wallswitch24Mac.length + 1 + wallswitchPwd.length() + chooselength;
		}
		cmdbuffer = new byte[cmd_len];
		int pos = 0;
		cmdbuffer[pos++] = (byte) phoneMac.length;
		for (int i = 0; i < phoneMac.length; i++) {
			cmdbuffer[pos++] = phoneMac[i];
		}
		System.out.println("手机MAC:" + Arrays.toString(phoneMac));
		
		cmdbuffer[pos++] = (byte) wallswitchMac.length;
		for (int i = 0; i < wallswitchMac.length; i++) {
			cmdbuffer[pos++] = wallswitchMac[i];
		}
		System.out.println("墙壁开关 MAC:" + Arrays.toString(wallswitchMac));
		
		cmdbuffer[pos++] = (byte) wallswitch24Mac.length;
		for (int i = 0; i < wallswitch24Mac.length; i++) {
			cmdbuffer[pos++] = wallswitch24Mac[i];
		}
		System.out.println("墙壁开关2.4G MAC:" + Arrays.toString(wallswitchMac));
		
		cmdbuffer[pos++] = (byte) wallswitchPwd.length();
		for (int i = 0; i < wallswitchPwd.length(); i++) {
			// Each password char is narrowed to its low 8 bits, so only single-byte characters
			// survive unchanged.
			cmdbuffer[pos++] = (byte) wallswitchPwd.charAt(i);
		}
		
		// choose is narrowed to one byte. getOpenSSCmd and getCloseSSCmd rely on this to pass a
		// 0xf8-prefixed channel mask.
		if (chooselength != 0) {
			cmdbuffer[pos++] = (byte) 1;
			cmdbuffer[pos++] = (byte) choose;
		}
		
		
		return cmdbuffer;
	}
	
	/**
	 * 获取查询墙壁开关状态命令
	 * 
	 * @return
	 */
	public UDPData getQuarySSStateCmd(SmartDeviceBean sdb, NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询墙壁开关 状态命令", this);
		byte funCode = SS_QUARY_STATE;
		SmartWallSwitch sp = (SmartWallSwitch) sdb;
		return makeCmd(sdb, funCode, getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(), sp.get_24mac(), sp.getSmartdevice_pwd(), 0, 0), netType, ncb);
	}
	
	
	public UDPData getQuarySSStateCmd433(SmartDeviceBean sdb,String mac, NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询墙壁开关 状态命令", this);
		byte funCode = SS_QUARY_STATE;
		
		// The id becomes 0x80, the query id with the remote bit. No payload is sent, and the
		// target is the MAC string given by the caller rather than the MAC of sdb.
		UDPData udpData = makeCmd2(sdb, (byte) (funCode | 0x80), MyTools.strMacToByte(mac), null, netType, ncb);
		return udpData;
	}

	public UDPData getSetStateCmd433(SmartDeviceBean sdb,SmartWallSwitch aSwitch, NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询墙壁开关 状态命令", this);
		byte funCode = SS_QUARY_STATE;
		
		// Two length-prefixed one-byte fields: the channel number and the wanted state, both read
		// from aSwitch.
		byte[] data = new byte[]{
				0x01,(byte) aSwitch.openNum,1,(byte)aSwitch.openState
		};
		UDPData udpData = makeCmd2(sdb, (byte) (funCode | 0x80), MyTools.strMacToByte(aSwitch.getSmartdevice_mac()), data, netType, ncb);
		return udpData;
	}
	
	public UDPData getQueryMotionInfoCmd(SmartDeviceBean sdb, String mac, NetType netType, NetCallBack ncb) {
		// Sends id 0x54 (the value of SS_SET_ALL_TASK) with no payload. The constructor maps this
		// id to 0x43 as its reply.
		byte funCode = SS_SET_ALL_TASK;
		UDPData udpData = makeCmd2(sdb, funCode, MyTools.strMacToByte(mac), null, netType, ncb);
		return udpData;
	}

	public UDPData getQuerySceneInfoCmd(SmartDeviceBean sdb, String mac, int pos, NetType netType, NetCallBack ncb) {
		byte funCode = SS_SET_ALL_TASK;
		// The same id as the motion query, but with a one-byte scene index that has no length
		// prefix. The index is narrowed to a byte, so only 0..255 pass unchanged.
		UDPData udpData = makeCmd2(sdb, funCode, MyTools.strMacToByte(mac), new byte[]{(byte) pos}, netType, ncb);
		return udpData;
	}
	
	public UDPData getFindSlaveCmd(SmartDeviceBean sdb, NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询墙壁开关24 状态命令", this);
		byte funCode = SS_FIND_SLAVE;
		// Six 0xff bytes take the place of the 2.4G MAC, so the request is not aimed at one slave.
		byte[] allslave = new byte[6];
		for (int i = 0; i < 6; i++) {
			allslave[i] = (byte) 0xff;
		}
		// Only the first 17 characters of the stored MAC string are converted. A shorter string
		// makes substring throw StringIndexOutOfBoundsException.
		byte[] wallswitch_mac = MyTools.strMacToByte(sdb.getSmartdevice_mac().substring(0, 17));
		
		Log.e("sunke","findslave");
		return makeCmd(sdb, funCode, getSmartSocketCmd(MyPhone.PhoneMac, wallswitch_mac, allslave, sdb.getSmartdevice_pwd(), 0, 0), netType, ncb);
	}
	public UDPData getFindSlaveCmd433(SmartDeviceBean sdb, NetType netType, NetCallBack ncb) {
		// The 3.0 search uses id 0xe0 and sets the target to the device's own MAC, so source and
		// target are the same.
		byte funCode = (byte) 0xe0;
		
		return makeCmd2(sdb, funCode, MyTools.strMacToByte(sdb.getSmartdevice_mac()), null, netType, ncb);
	}

	public UDPData getSetMotionInfoCmd(SmartDeviceBean sdb, String mac, MotionInfo motionInfo, NetType netType, NetCallBack ncb) {
		// Fixed part of 22 bytes: distance, strength and no-disturb as [1][value], start and end
		// times as [6][6 bytes], then [1][node count]. Each node takes 8 bytes: 0x09, a 6-byte MAC
		// and its state. Two nodes give 38 bytes. The sizing assumes 6-byte times and MACs.
		byte[] data = new byte[22 + 8 * motionInfo.nodeList.size()];
		int pos = 0;
		data[pos++] = 0x01;
		data[pos++] = (byte) motionInfo.distanceLevel;
		data[pos++] = 0x01;
		data[pos++] = (byte) motionInfo.strongLevel;
		data[pos++] = 0x01;
		if (motionInfo.noDisturb) {
			data[pos++] = 0x01;
		} else {
			data[pos++] = 0x00;
		}
		data[pos++] = 0x06;
		for (int i = 0; i < motionInfo.startTime.length; i++) {
			data[pos++] = motionInfo.startTime[i];
		}
		data[pos++] = 0x06; 
		for (int i = 0; i < motionInfo.endTime.length; i++) {
			data[pos++] = motionInfo.endTime[i];
		}
		data[pos++] = 0x01;
		data[pos++] = (byte) motionInfo.nodeList.size();
		for (int i = 0; i < motionInfo.nodeList.size(); i++) {
			// Each node record starts with 0x09, and the MAC bytes and one state byte follow.
			data[pos++] = 0x09;
			for (int j = 0; j < motionInfo.nodeList.get(i).mac.length; j++) {
				data[pos++] = motionInfo.nodeList.get(i).mac[j];
			}
			data[pos++] = (byte) motionInfo.nodeList.get(i).openState;
		}
		// The motion settings go out under id 0x52, the value of SS_SET_DAOJISHI.
		return makeCmd2(sdb, SS_SET_DAOJISHI, MyTools.strMacToByte(mac), data, netType, ncb);
	}
	public UDPData getSetSceneInfoCmd(SmartDeviceBean sdb, String mac, SceneInfo sceneInfo, NetType netType, NetCallBack ncb) {
		// [1][scene position][1][node count] followed by 8 bytes per node, laid out as in
		// getSetMotionInfoCmd. A scene with 3 nodes gives 28 bytes.
		byte[] data = new byte[4 + 8 * sceneInfo.nodeList.size()];
		int pos = 0;
		data[pos++] = 0x01;
		data[pos++] = (byte) sceneInfo.pos;
		data[pos++] = 0x01;
		data[pos++] = (byte) sceneInfo.nodeList.size();
		for (int i = 0; i < sceneInfo.nodeList.size(); i++) {
			data[pos++] = 0x09;
			for (int j = 0; j < sceneInfo.nodeList.get(i).mac.length; j++) {
				data[pos++] = sceneInfo.nodeList.get(i).mac[j];
			}
			data[pos++] = (byte) sceneInfo.nodeList.get(i).openState;
		}
		// Scenes go out under id 0x50; see the constructor for the reply it is paired with.
		return makeCmd2(sdb, SS_QUARY_DAOJISHI_ACK, MyTools.strMacToByte(mac), data, netType, ncb);
	}
	
	public UDPData getOpenSSCmd(SmartDeviceBean sdb, int choose, NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取打开所有墙壁开关 命令", this);
		SmartWallSwitch sp = (SmartWallSwitch) sdb;
		int num = 0;
		// choose 8 means every channel. The channel count from getmNum becomes a mask of its low
		// bits: 1 gives 0x01 and 2 gives 0x03, while 3, 0 and any other value give 0x07.
		if (choose == 8) {
			Log.e("sunke","24G num " + sp.getmNum());
			switch (sp.getmNum()) {
			case 0x00:
				num = 0x07;
				break;
			case 0x01:
				num = 0x01;
				break;
			case 0x02:
				num = 0x03;
				break;
			case 0x03:
				num = 0x07;
				break;
			default:
				num = 0x07;
				break;
			}
		} else {
			num = sp.getCurrentStatus();
			// For one channel, that channel's bit is set in the current status, and the other
			// channels stay as they are. For example, status 0b010 with choose 0 gives 0b011.
			num = num | (1 << choose);
		}
		
		// The upper five bits are always set. 0b011 becomes 0xfb, and that byte is sent as the
		// choose field. Switching on and switching off both use id 0x20.
		return makeCmd(sdb, SS_OPERATE_OPEN, getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(), sp.get_24mac(), sp.getSmartdevice_pwd(), 2, 0xf8 | num), netType, ncb);
	}
	
	/**
	 * 关闭墙壁开关 命令
	 * 
	 * @return
	 */
	public UDPData getCloseSSCmd(SmartDeviceBean sdb, int choose, NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取关闭墙壁开关 命令", this);
		SmartWallSwitch sp = (SmartWallSwitch) sdb;
		int num = 0;
		// choose 8 turns every channel off. Otherwise only the chosen bit is cleared, so status
		// 0b011 with choose 1 gives 0b001, which is sent as 0xf9.
		if (choose == 8) {
			num = 0x00;
		} else {
			num = sp.getCurrentStatus();
			num = num & (~(1 << choose));
		}
		return makeCmd(sdb, SS_OPERATE_OPEN, getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(), sp.get_24mac(), sp.getSmartdevice_pwd(), 2,  0xf8 | (num)), netType, ncb);
	}
	
	/**
	 * 获取查询墙壁开关 功耗信息命令
	 * 
	 * @return
	 */
	public UDPData getQuarySSPowerCmd(SmartDeviceBean sdb, NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询墙壁开关 功耗信息命令", this);
		byte funCode = SS_QUARY_POWER;
		SmartWallSwitch sp = (SmartWallSwitch) sdb;
		return makeCmd(sdb, funCode, getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(), sp.get_24mac(), sp.getSmartdevice_pwd(), 0, 0), netType, ncb);
	}
	
	
	/**
	 * 获取查询墙壁开关 倒计时命令
	 * USE
	 * @return
	 */
	public UDPData getQuarySSDaojishiCmd(SmartDeviceBean sdb, int choose, NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询墙壁开关 倒计时命令", this);
		byte funCode = SS_QUARY_DAOJISHI;
		SmartWallSwitch sp = (SmartWallSwitch) sdb;
		// For the task queries, choose selects which channel's task is read, and it travels as the
		// trailing [1][choose] field.
		return makeCmd(sdb, funCode, getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(), sp.get_24mac(), sp.getSmartdevice_pwd(), 2, choose), netType, ncb);
	}
	
	/**
	 * 获取查询墙壁开关 定时命令
	 * 
	 * USE
	 * @return
	 */
	public UDPData getQuarySSDingshiCmd(SmartDeviceBean sdb, int choose, NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询墙壁开关 定时命令", this);
		byte funCode = SS_QUARY_DINGSHI;
		SmartWallSwitch sp = (SmartWallSwitch) sdb;
		return makeCmd(sdb, funCode, getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(), sp.get_24mac(), sp.getSmartdevice_pwd(), 2, choose), netType, ncb);
	}
	
	/**
	 * 获取查询墙壁开关 循环命令
	 * USE
	 * @return
	 */
	public UDPData getQuarySSCycleCmd(SmartDeviceBean sdb, int choose, NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询墙壁开关 循环命令", this);
		byte funCode = SS_QUARY_CYCLE;
		SmartWallSwitch sp = (SmartWallSwitch) sdb;
		return makeCmd(sdb, funCode, getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(), sp.get_24mac(), sp.getSmartdevice_pwd(), 2, choose), netType, ncb);
	}
	
	/**
	 * 获取查询墙壁开关 所有任务命令
	 * 
	 * USE
	 * @return
	 */
	public UDPData getQuaryAllTaskCmd(SmartDeviceBean sdb, NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询墙壁开关 所有任务命令", this);
		byte funCode = SS_QUARY_ALL_TASK;
		int choose = 0;
		SmartWallSwitch sp = (SmartWallSwitch) sdb;
		return makeCmd(sdb, funCode, getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(), sp.get_24mac(), sp.getSmartdevice_pwd(), 2, choose), netType, ncb);
	}

	
	/**
	 * 获取查询墙壁开关 所有任务命令
	 * 
	 * USE
	 * @return
	 */
	public UDPData getQuaryAllTaskCmd433(SmartDeviceBean sdb,String strMac, NetType netType, NetCallBack ncb) {
		byte funCode = (byte) 0xa8;
		
		UDPData udpData = makeCmd2(sdb, funCode, MyTools.strMacToByte(strMac), null, netType, ncb);
		return udpData;
	}
	
	
	/**
	 * 设置墙壁开关 倒计时命令
	 * 
	 * USE
	 * @return
	 */
	public UDPData getSetSSDaojishi(SmartDeviceBean sdb, int choose, NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取设置墙壁开关 倒计时命令", this);
		
		SmartWallSwitch ss = (SmartWallSwitch) sdb;
		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(), ss.get_24mac(), ss.getSmartdevice_pwd(), 2, choose);
		byte[] data2 = ss.getmWallSwitchCutdownTask(choose).getCmd_Ver2();
		// Payload: the credential block ending [1][choose], then the fixed bytes 0x01 0x01, then
		// the task bytes from getCmd_Ver2. The two extra bytes explain the + 2 in the size.
		byte[] cmdbuffer = new byte[data1.length + data2.length + 2];
		for (int i = 0; i < data1.length; i++) {
			cmdbuffer[i] = data1[i];
		}
		cmdbuffer[data1.length] = 0x01;
		cmdbuffer[data1.length + 1] = 0x01;
		for (int i = 0; i < data2.length; i++) {
			cmdbuffer[data1.length + i + 2] = data2[i];
		}
		return makeCmd(sdb, SS_SET_DAOJISHI, cmdbuffer, netType, ncb);
	}
	
	/**
	 * 设置墙壁开关 倒计时命令
	 * 
	 * USE
	 * @return
	 */
	public UDPData getSetSSDaojishi433(SmartDeviceBean sdb,String strMac, int choose, NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取设置墙壁开关 倒计时命令", this);
		
		SmartWallSwitch ss = (SmartWallSwitch) sdb;
		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(), ss.get_24mac(), ss.getSmartdevice_pwd(), 2, choose);
		byte[] data2 = ss.getmWallSwitchCutdownTask(choose).getCmd_Ver2();
		byte[] cmdbuffer = new byte[data1.length + data2.length + 2];
		for (int i = 0; i < data1.length; i++) {
			cmdbuffer[i] = data1[i];
		}
		cmdbuffer[data1.length] = 0x01;
		cmdbuffer[data1.length + 1] = 0x01;
		for (int i = 0; i < data2.length; i++) {
			cmdbuffer[data1.length + i + 2] = data2[i];
		}
		
		// The 3.0 variant sends the same payload as getSetSSDaojishi, wrapped by makeCmd2 under id
		// 0xa2 and addressed to strMac.
		UDPData udpData = makeCmd2(sdb, (byte) 0xa2, MyTools.strMacToByte(strMac), cmdbuffer, netType, ncb);
		return udpData;
	}
	
	
	
	/**
	 * 设置墙壁开关 定时命令
	 * 
	 * @return
	 */
	public UDPData getSetSSDingshi(SmartDeviceBean sdb, int choose, NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取设置定时命令", this);

		SmartWallSwitch ss = (SmartWallSwitch) sdb;
		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(), ss.get_24mac(), ss.getSmartdevice_pwd(), 2, choose);
		byte[] data2 = ss.getmWallSwitchProgramTask(choose).getCmdToAll();
		byte[] cmdbuffer = new byte[data1.length + data2.length + 2];
		for (int i = 0; i < data1.length; i++) {
			cmdbuffer[i] = data1[i];
		}
		cmdbuffer[data1.length] = 0x01;
		cmdbuffer[data1.length + 1] = 0x01;
		for (int i = 0; i < data2.length; i++) {
			cmdbuffer[data1.length + i + 2] = data2[i];
		}

		// Timer payload: the credential block, 0x01 0x01, then the bytes from getCmdToAll of the
		// chosen program task.
		return makeCmd(ss, SS_SET_DINGSHI, cmdbuffer, netType, ncb);
	}
	
	/**
	 * 设置墙壁开关 定时命令
	 * 
	 * @return
	 */
	public UDPData getSetSSDingshi433(SmartDeviceBean sdb,String strMac, int choose, NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取设置定时命令", this);

		SmartWallSwitch ss = (SmartWallSwitch) sdb;
		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(), ss.get_24mac(), ss.getSmartdevice_pwd(), 2, choose);
		byte[] data2 = ss.getmWallSwitchProgramTask(choose).getCmdToAll();
		byte[] cmdbuffer = new byte[data1.length + data2.length + 2];
		for (int i = 0; i < data1.length; i++) {
			cmdbuffer[i] = data1[i];
		}
		cmdbuffer[data1.length] = 0x01;
		cmdbuffer[data1.length + 1] = 0x01;
		for (int i = 0; i < data2.length; i++) {
			cmdbuffer[data1.length + i + 2] = data2[i];
		}
		
		// The same payload as getSetSSDingshi, sent in the 3.0 frame with id 0xa4.
		UDPData udpData = makeCmd2(sdb, (byte) 0xa4, MyTools.strMacToByte(strMac), cmdbuffer, netType, ncb);
		return udpData;
	}
	/**
	 * 设置墙壁开关 循环命令
	 * 
	 * @return
	 */
	public UDPData getSetSSCycle(SmartDeviceBean sdb, int choose, NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取设置循环命令", this);
		
		SmartWallSwitch ss = (SmartWallSwitch) sdb;
		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(), ss.get_24mac(), ss.getSmartdevice_pwd(), 2, choose);
		byte[] data2 = ss.getmWallSwitchIntervalTask(choose).getCmd();
		byte[] cmdbuffer = new byte[data1.length + data2.length + 2];
		for (int i = 0; i < data1.length; i++) {
			cmdbuffer[i] = data1[i];
		}
		cmdbuffer[data1.length] = 0x01;
		cmdbuffer[data1.length + 1] = 0x01;
		for (int i = 0; i < data2.length; i++) {
			cmdbuffer[data1.length + i + 2] = data2[i];
		}

		return makeCmd(ss, SS_SET_CYCLE, cmdbuffer, netType, ncb);
	}
	
	
	/**
	 * 设置墙壁开关 循环命令
	 * 
	 * @return
	 */
	public UDPData getSetSSCycle433(SmartDeviceBean sdb,String strMac, int choose, NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取设置循环命令", this);
		
		SmartWallSwitch ss = (SmartWallSwitch) sdb;
		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(), ss.get_24mac(), ss.getSmartdevice_pwd(), 2, choose);
		byte[] data2 = ss.getmWallSwitchIntervalTask(choose).getCmd();
		byte[] cmdbuffer = new byte[data1.length + data2.length + 2];
		for (int i = 0; i < data1.length; i++) {
			cmdbuffer[i] = data1[i];
		}
		cmdbuffer[data1.length] = 0x01;
		cmdbuffer[data1.length + 1] = 0x01;
		for (int i = 0; i < data2.length; i++) {
			cmdbuffer[data1.length + i + 2] = data2[i];
		}
		
		// The same payload as getSetSSCycle, sent in the 3.0 frame with id 0xa6.
		UDPData udpData = makeCmd2(sdb, (byte) 0xa6, MyTools.strMacToByte(strMac), cmdbuffer, netType, ncb);
		return udpData;
	}

	/**
		 * 设置墙壁开关 时间命令
		 * USE
		 * @return
		 */
		public UDPData getSetSSTime(SmartDeviceBean sdb, NetType netType, NetCallBack ncb) {
			MyRecord.RecordInfo("获取设置时间命令", this);

			SmartWallSwitch ss = (SmartWallSwitch) sdb;
			int choose = 0;
			byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(), ss.get_24mac(), sdb.getSmartdevice_pwd(), 2, choose);
			byte[] data2 = getPhoneTime();
			// The credential block with choose 0, followed directly by the 8-byte clock from
			// getPhoneTime with no extra separator.
			byte[] cmdbuffer = new byte[data1.length + data2.length];
			for (int i = 0; i < data1.length; i++) {
				cmdbuffer[i] = data1[i];
			}
			
			
			for (int i = 0; i < data2.length; i++) {
				cmdbuffer[data1.length + i] = data2[i];
			}

			return makeCmd(sdb, SS_SET_TIME, cmdbuffer, netType, ncb);
		}
	
	/**
	 * 设置墙壁开关 可用命令
	 * 
	 * @return
	 */
		public UDPData getSetSSUse(SmartDeviceBean sdb, NetType netType, NetCallBack ncb, boolean use) {
			MyRecord.RecordInfo("获取设置可用命令", this);

			SmartWallSwitch ss = (SmartWallSwitch) sdb;
			
			byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(), ss.get_24mac(), ss.getSmartdevice_pwd(), 2, 0);
			byte[] data2 = new byte[2];
			byte[] cmdbuffer = new byte[data1.length + data2.length];
			data2[0] = 0x01;
			// true is encoded as 0 and false as 1, the opposite of getSetSharedCmd, where true is
			// encoded as 1.
			data2[1] = (byte)((use==true)?0:1);
			for (int i = 0; i < data1.length; i++) {
				cmdbuffer[i] = data1[i];
			}
			
			
			for (int i = 0; i < data2.length; i++) {
				cmdbuffer[data1.length + i] = data2[i];
			}
			return makeCmd(ss, SS_SET_DEVICE_USE, cmdbuffer, netType, ncb);
		}
		
	/**
	 * 设置墙壁开关 设备的名称
	 * 
	 * @return
	 */
	public UDPData getSetNameCmd(SmartDeviceBean sdb, NetType netType, NetCallBack ncb, String name) {
		MyRecord.RecordInfo("获取设置名称命令", this);
		UDPData udpData = null;
		// The MACs come from a new SmartWallSwitch built from sdb's MAC string, so sdb need not be
		// a SmartWallSwitch here, unlike most other builders.
		SmartWallSwitch ss = new SmartWallSwitch();
		ss.setMacStr(sdb.getSmartdevice_mac());
		int choose = 0;
		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(), ss.get_24mac(), sdb.getSmartdevice_pwd(), 2, choose);
		byte[] data2 = getSetNameCmd(name);
		// A null credential block, such as when the parsed MAC is null, or a name that cannot be
		// encoded makes this method return null instead of a frame.
		if (data1 != null && data2 != null) {
			byte[] cmdbuffer = new byte[data1.length + data2.length];
			for (int i = 0; i < data1.length; i++) {
				cmdbuffer[i] = data1[i];
			}
			
			
			for (int i = 0; i < data2.length; i++) {
				cmdbuffer[data1.length + i] = data2[i];
			}
	
			udpData = makeCmd(sdb, SS_SET_NAME, cmdbuffer, netType, ncb);
		}
		return udpData;
	}
	/**
	 * 设置墙壁开关 设备的名称
	 * 
	 * @return
	 */
	public UDPData getSetNameCmd433(SmartDeviceBean sdb,String strMac, NetType netType, NetCallBack ncb, String name) {
		MyRecord.RecordInfo("获取设置名称命令", this);
		UDPData udpData = null;
		SmartWallSwitch ss = new SmartWallSwitch();
		ss.setMacStr(sdb.getSmartdevice_mac());
		int choose = 0;
		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(), ss.get_24mac(), sdb.getSmartdevice_pwd(), 2, choose);
		byte[] data2 = getSetNameCmd(name);
		if (data1 != null && data2 != null) {
			byte[] cmdbuffer = new byte[data1.length + data2.length];
			for (int i = 0; i < data1.length; i++) {
				cmdbuffer[i] = data1[i];
			}
			
			
			for (int i = 0; i < data2.length; i++) {
				cmdbuffer[data1.length + i] = data2[i];
			}
	
			makeCmd(sdb, SS_SET_NAME, cmdbuffer, netType, ncb);
			// The frame returned is the 3.0 frame with id 0x82, carrying the credential block and
			// the length-prefixed name.
			udpData = makeCmd2(sdb, (byte) 0x82, MyTools.strMacToByte(strMac), cmdbuffer, netType, ncb);
		}
		return udpData;
	}
	
	
	
	
	/**
	 * 获取查询设备类型命令
	 * 
	 * @return
	 */
	public UDPData getQuaryDeviceTypeCmd(SmartDeviceBean sdb, NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询设备类型命令", this);
		byte funCode = SS_QUARY_DEVICE_TYPE;
		SmartWallSwitch sp = (SmartWallSwitch) sdb;
		int choose = 0;
		return makeCmd(sdb, funCode, getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(), sp.get_24mac(), sp.getSmartdevice_pwd(), 2, choose), netType, ncb);
	}
	
	/**
	 * 获取查询共享命令
	 * USE
	 * @return
	 */
	public UDPData getQuarySharedCmd(SmartDeviceBean sdb, NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询共享命令", this);
		byte funCode = SS_QUARY_SHARED;
		SmartWallSwitch sp = (SmartWallSwitch) sdb;
		int choose = 0;
		return makeCmd(sdb, funCode, getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(), sp.get_24mac(), sp.getSmartdevice_pwd(), 2, choose), netType, ncb);
	}
	
	/**
	 * 获取设置共享命令
	 * 
	 * @return
	 */
	public UDPData getSetSharedCmd(SmartDeviceBean sdb, NetType netType, NetCallBack ncb, boolean shared) {
		MyRecord.RecordInfo("获取设置共享命令", this);

		SmartWallSwitch ss = (SmartWallSwitch) sdb;
		
		int choose = 0;

		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(), ss.get_24mac(), ss.getSmartdevice_pwd(), 2, choose);
		byte[] data2 = getSetSharedCmd(shared);
		byte[] cmdbuffer = new byte[data1.length + data2.length];
		for (int i = 0; i < data1.length; i++) {
			cmdbuffer[i] = data1[i];
		}
		
		
		for (int i = 0; i < data2.length; i++) {
			cmdbuffer[data1.length + i] = data2[i];
		}

		return makeCmd(ss, SS_SET_SHARED, cmdbuffer, netType, ncb);
	}

	/**
	 * 获取查找墙壁开关 广播命令
	 * 
	 * @return
	 */
	public UDPData getBroadcastFindCmd() {
		MyRecord.RecordDebug("获取广播查找墙壁开关 命令", this);
		
		// The only frame built without a device or callback. It is always sent as LOCAL, so its id
		// 0x48 is never marked with 0x80.
		return makeCmd(null, BROADCAST_FIND, null, NetType.LOCAL, null);
	}



	/**
	 * 分析接受到的数据帧
	 * 
	 * @return
	 */
	public UDPData analysisRecvData(final UDPData recvData, NetType netType) {
		UDPData data = null;
		byte[] recv = (byte[]) recvData.mRecvData;
		if (checkData(recv)) {
			data = new UDPData();
			// 5 为功能码; a 3.0 ("433") reply keeps the layout of makeCmd2: [0][source MAC 4..9]
			// [target MAC 10..15][length][id at 18][data from 19]
			boolean v433 = recv[3] == CHECKBIT
					&& recv[16] == MyTools.getByte2(recv.length - 21)[0]
					&& recv[17] == MyTools.getByte2(recv.length - 21)[1];
			// For a 3.0 reply, the length field must equal total length − 21. For example, 22 + n
			// bytes give n + 1, which matches makeCmd2. checkData guarantees at least 20 bytes, so
			// indexes 16 to 18 exist.
			byte fun = recv[v433 ? 18 : 5];
			switch (netType) {
				case GLOBAL:
					// GLOBAL replies have the remote bit cleared, so 0x81 is reported as 0x01.
					// LOCAL replies keep whatever id byte arrived.
					fun &= 0x7F;
					break;
				default:
					break;
			}
			SmartWallSwitch tmp = new SmartWallSwitch();
		
			
			// The MACs are taken from bytes 4..9 and 10..15 of a 3.0 reply, or from the ACK_MAC
			// and ACK_24MAC offsets of a legacy reply.
			tmp.set_mac(
					MyTools.getPartData(recv, v433 ? 4 : ACK_MAC_POS_S, v433 ? 9 : ACK_MAC_POS_E),
					MyTools.getPartData(recv, v433 ? 10 : ACK_24MAC_POS_S, v433 ? 15 : ACK_24MAC_POS_E));

			
			
			SmartDeviceBean sdb = new SmartDeviceBean();
			
			byte deviceType = recv[2];
			switch (deviceType) {
				case FunWallSwitch:
					sdb.setSmartType(SmartDeviceBean.SmartDeviceType.WALLSWITCH);
					break;
					
				default:
					break;
			}
			
			// 在SmartDeviceBean中设置的是短mac
			sdb.setSmartdevice_mac(tmp.get24MacStr());
			// The bean gets the 2.4G MAC string as its MAC and the main MAC string as its ssid.
			// Its IP comes from the sender of the datagram.
			sdb.setSmartdevice_ssid(tmp.getMacStr());
			sdb.setSmartdevice_ip(recvData.mSrcIp);
			data.mSmartDevice = sdb;
			data.mFunId = fun;
			data.mRecvData = recvData.mRecvData;
			data.mSrcIp = recvData.mSrcIp;
			
		}
		return data;
	}
	/**
	 * 分析广播查找墙壁开关 返回
	 * 
	 * @return
	 */
	public UDPData analysisBroadcastFindACK(byte[] data) {
		MyRecord.RecordDebug("分析广播查找墙壁开关 返回", this);
		UDPData udpData = null;
		SmartWallSwitch tmp = new SmartWallSwitch();
		// The frame layout is not checked here, only the length. A reply of 19 bytes or fewer, or
		// a null one, yields null.
		if (data != null && data.length > ACK_24MAC_POS_E) {
				
				tmp.set_mac(MyTools.getPartData(data, ACK_MAC_POS_S, ACK_MAC_POS_E),
						MyTools.getPartData(data, ACK_24MAC_POS_S, ACK_24MAC_POS_E));
				// The bytes from 13 up to the second-to-last index are handed to setNamePwdSsid,
				// which fills the name, password and ssid read below.
				tmp.setNamePwdSsid(MyTools.getPartData(data, 13, data.length - 1));
				udpData = new UDPData();
				udpData.mFunId = BROADCAST_FIND_ACK;
				byte deviceType = data[2];
				SmartDeviceBean sdb = new SmartDeviceBean();
				// 在SmartDeviceBean中设置的是短mac
				sdb.setSmartdevice_mac(tmp.get24MacStr());
				sdb.setSmartdevice_ssid(tmp.getMacStr());
				sdb.setSmartdevice_name(tmp.getSmartdevice_name());
				sdb.setSmartdevice_find(1);
				sdb.setSmartdevice_pwd(tmp.getSmartdevice_pwd());
				sdb.setSmartdevice_icon("");
				 // This second ssid call replaces the MAC string set a few lines above with the
				 // ssid parsed by setNamePwdSsid.
				 sdb.setSmartdevice_ssid(tmp.getSmartdevice_ssid());
				switch (deviceType) {
				case FunWallSwitch:
					sdb.setSmartType(SmartDeviceBean.SmartDeviceType.WALLSWITCH);
					break;
				default:
					break;
				}
				
				udpData.mSmartDevice = sdb;
				
				
		}
		return udpData;
	}

	// 校验数据帧 验证帧的完整性
	private boolean checkData(byte[] data) {
		boolean ret = true;
		// ACK_24MAC_POS_E is larger than PACKETMINLEN, so the effective lower bound is 20 bytes.
		if (data == null || data.length < PACKETMINLEN || data.length <= ACK_24MAC_POS_E) {
			MyRecord.RecordError("帧封装不对", this);
			return false;
		}
		int maxIndex = data.length;
		// The frame must have two HEAD bytes, the wall-switch type at index 2 and two END bytes at
		// the end. The length field and check byte are not verified.
		if (data[0] != HEAD || data[1] != HEAD || 
			data[2] != FunWallSwitch || 
			data[maxIndex - 1] != END || data[maxIndex - 2] != END) {
			MyRecord.RecordError("帧封装不对", this);
			ret = false;
		}
		return ret;
	}



	private byte[] getPhoneTime() {
		byte[] cmdbuffer = new byte[8];
		int pos = 0;
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to send months as 1..12.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		
		// Laid out as [7][year as 2 bytes][month][day][hour][minute][second]. The leading 7 is the
		// count of bytes that follow. Hour 14 is sent as 0x0e.
		cmdbuffer[pos++] = (byte) 0x07;
		cmdbuffer[pos++] = MyTools.getByte2(year)[0];
		cmdbuffer[pos++] = MyTools.getByte2(year)[1];
		cmdbuffer[pos++] = (byte) month;
		cmdbuffer[pos++] = (byte) day;
		cmdbuffer[pos++] = (byte) hour;
		cmdbuffer[pos++] = (byte) minute;
		cmdbuffer[pos++] = (byte) second;
		return cmdbuffer;
	}
	
	public byte[] getSetNameCmd(String name) {
		byte[] cmd = null;
		byte[] data = null;
		try {
			// The name is encoded in GB2312. If the runtime lacks that charset, the exception is
			// only printed and the method returns null. A null name throws NullPointerException.
			data = name.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		
		if (data == null) {
			cmd = null;
		} else {
			int len = data.length;
			cmd = new byte[len + 1];
			int pos = 0;
			MyRecord.RecordInfo("修改名称:" + name, this);
			MyRecord.RecordInfo("名称长度:" + len, this);
			MyRecord.RecordInfo("名称数组:" + Arrays.toString(data), this);
			// The single length byte is narrowed, so a name above 255 encoded bytes has a wrong
			// prefix. "Lamp" becomes [4, 'L', 'a', 'm', 'p'].
			cmd[pos++] = (byte) len;
			for (int i = 0; i < len; i++) {
				cmd[pos++] = data[i];
			}
		}
		return cmd;
	}
	
	
	public byte[] getSetSharedCmd(boolean shared) {
		byte[] cmd = new byte[2];
		int pos = 0;
		cmd[pos++] = 0x01;
		// A [1][flag] field: shared is sent as 1 and not shared as 0.
		cmd[pos++] = (byte) (shared == false ? 0 : 1);
		return cmd;
	}
	
}
