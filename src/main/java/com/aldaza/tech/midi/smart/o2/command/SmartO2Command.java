/*
 * Builds and parses the UDP byte frames exchanged with an oxygen-generator device. Each public
 * get...Cmd method assembles a payload, usually the phone-MAC/device-MAC/password block from
 * getSmartSocketCmd followed by command-specific fields, and passes it to makeCmd. makeCmd wraps
 * the payload in a $$...## frame and returns a UDPData holding the bytes, function id, target
 * device and callback. Incoming datagrams go the other way: analysisRecvData checks framing with
 * checkData, strips the global flag and puts the sender's MAC and IP into a new SmartDeviceBean,
 * while analysisBroadcastFindACK decodes discovery replies. The static mO2CmdMap pairs request ids
 * with reply ids and stays empty until the constructor has run once.
 */
package com.aldaza.tech.midi.smart.o2.command;

import cn.l15.smart_home_library.db.SmartDeviceBean;
import cn.l15.smart_home_library.db.SmartDeviceBean.SmartDeviceType;

import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter.NetType;
import com.aldaza.tech.midi.smart.net.UDPData;
import com.aldaza.tech.midi.smart.o2.entity.SmartO2;
import com.aldaza.tech.midi.smart.utils.MyPhone;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

// 制氧机命令分析类
public class SmartO2Command {
	// 数据头,结束位,校验位,数据包最小长度
	public static final byte HEAD = (byte) '$';
	/**
	 * Each frame both starts with two HEAD bytes and ends with two END bytes, which is what
	 * checkData tests on receipt.
	 */
	public static final byte END = (byte) '#';
	public static final byte CHECKBIT = (byte) 0;
	/**
	 * Size of a frame with an empty payload: 2 head + 1 type + 2 length + 1 function + 1 check + 2
	 * end bytes = 9, so makeCmd allocates PACKETMINLEN + payload length.
	 */
	public static final byte PACKETMINLEN = (byte) 9;

	// 功能选项
	public static final byte FunSmartO2 = (byte) 8; // 智能制氧机
	// 应答中MAC的起止位置
	public static final byte ACK_MAC_POS_S = 7;
	/**
	 * A received frame must be longer than this index for the MAC slice to fit, so checkData
	 * rejects anything shorter than 13 bytes.
	 */
	public static final byte ACK_MAC_POS_E = 12;

	// 全局标志位
	public static final byte GLOABL_FLAG = (byte) 0x80;

	/**
	 * In GLOBAL mode makeCmd sends this id without the 0x80 flag, unlike every other function id.
	 */
	public static final byte BROADCAST_FIND = (byte) 0x48; // 插座搜索
	public static final byte BROADCAST_FIND_ACK = (byte) 0x0A; // 插座搜索

	public static final byte SA_SET_TIME = 0x01; // 设置时钟
	public static final byte SA_SET_TIME_ACK = 0x02; // 设置时钟应答

	public static final byte SA_PWD_ERROR_ACK = 0x00; // 密码错误应答

	public static final byte SA_SET_NAME = 0x0D;
	public static final byte SA_SET_NAME_ACK = 0x0E;

	public static final byte SA_QUARY_SHARED = 0x03;
	public static final byte SA_QUARY_SHARED_ACK = 0x04;

	public static final byte SA_SET_SHARED = 0x05;
	public static final byte SA_SET_SHARED_ACK = 0x06;
	// 查询设备状态
	public static final byte SA_QUARY_STATE = 0x40;
	public static final byte SA_QUARY_STATE_ACK = 0x41;
	// 查询历史数据
	public static final byte SA_QUARY_HISTORY_XINLVXUEYANG = 0x4D;
	public static final byte SA_QUARY_HISTORY_XINLVXUEYANG_ACK = 0x4E;
	public static final byte SA_QUARY_HISTORY_LEIJI = 0x4F;
	public static final byte SA_QUARY_HISTORY_LEIJI_ACK = 0x50;

	// 查询所有的参数
	public static final byte SA_QUARY_DETECTOR_ALL = 0x45;
	public static final byte SA_QUARY_DETECTOR_ALL_ACK = 0x46;

	// 操作命令
	public static final byte SA_OPERATE_O2 = 0x47;
	public static final byte SA_OPERATE_O2_ACK = 0x48;

	// 操作制氧机的参数
	public static final byte SA_OPERATE_SUB_FUN_POWER = (byte) 0x00; // 开关机
	public static final byte SA_OPERATE_SUB_FUN_OPEN = (byte) 0x01; // 开
	public static final byte SA_OPERATE_SUB_FUN_CLOSE = (byte) 0x00; // 关
	public static final byte SA_OPERATE_SUB_FUN_FULIZI = (byte) 0x01; // 负离子
	public static final byte SA_OPERATE_SUB_FUN_WUHUA = (byte) 0x02; // 雾化
	public static final byte SA_OPERATE_SUB_FUN_MAKEO2 = (byte) 0x03; // 制氧
	public static final byte SA_OPERATE_SUB_FUN_TIMER = (byte) 0x04; // 定时

	// 密码错误应答
	public static final byte SS_PWD_ERROR_ACK = (byte) 0x19;

	// 命令与应答的对应关系
	public static Map<Byte, Byte> mO2CmdMap = new HashMap<Byte, Byte>();

	/**
	 * The map is static, so every construction rewrites the same key/value pairs; repeated
	 * instances leave it unchanged, but lookups before the first instance find nothing.
	 */
	public SmartO2Command() {
		mO2CmdMap.put(SA_QUARY_STATE, SA_QUARY_STATE_ACK); // 查询设备状态
		mO2CmdMap.put(SA_QUARY_DETECTOR_ALL, SA_QUARY_DETECTOR_ALL_ACK); // 查询所有参数
		mO2CmdMap.put(SA_SET_NAME, SA_SET_NAME_ACK);

		mO2CmdMap.put(SA_SET_TIME, SA_SET_TIME_ACK); // 设置时钟
		mO2CmdMap.put(SA_OPERATE_O2, SA_OPERATE_O2_ACK); // 操作制氧机

		mO2CmdMap.put(SA_QUARY_SHARED, SA_QUARY_SHARED_ACK); // 查询共享
		mO2CmdMap.put(SA_SET_SHARED, SA_SET_SHARED_ACK); // 设置共享
		mO2CmdMap.put(SA_QUARY_HISTORY_XINLVXUEYANG,
				SA_QUARY_HISTORY_XINLVXUEYANG_ACK); // 查询心率和血氧历史数据
		mO2CmdMap.put(SA_QUARY_HISTORY_LEIJI, SA_QUARY_HISTORY_LEIJI_ACK); // 查询累计历史数据
	}

	/**
	 * 封装校验数据命令
	 * 
	 * @param sdb
	 *            目标设备
	 * @param funId
	 *            命令类型
	 * @param data
	 *            数据包
	 * @return 返回封装后的数据
	 */
	private UDPData makeCmd(SmartDeviceBean sdb, byte funId, byte[] data,
			NetType netType, NetCallBack ncb) {
		// A null payload is treated as empty, so callers whose getSmartSocketCmd result is null
		// still get a 9-byte frame.
		int dataLen;
		if (data == null) {
			dataLen = 0;
		} else {
			dataLen = data.length;
		}

		byte[] cmdbuffer;
		int pos = 0;
		cmdbuffer = new byte[PACKETMINLEN + dataLen];
		// 数据头
		cmdbuffer[pos++] = HEAD;
		cmdbuffer[pos++] = HEAD;
		// 功能选择
		UDPData udpData = new UDPData();
		cmdbuffer[pos++] = FunSmartO2;
		// 数据个数
		cmdbuffer[pos++] = MyTools.getByte2(dataLen + 1)[0];
		cmdbuffer[pos++] = MyTools.getByte2(dataLen + 1)[1];
		// 功能
		switch (netType) {
		case LOCAL:
			cmdbuffer[pos++] = funId;
			break;
		case GLOBAL:
			// 如果是广播消息,全局标志位不需要置位
			if (BROADCAST_FIND == funId) {
				cmdbuffer[pos++] = funId;
				break;
			} else {
				cmdbuffer[pos++] = (byte) (funId | GLOABL_FLAG);
				break;
			}
		}

		// 数据包
		for (int i = 0; i < dataLen; i++) {
			cmdbuffer[pos++] = data[i];
		}
		// 校验位
		cmdbuffer[pos++] = CHECKBIT;
		// 结束位
		cmdbuffer[pos++] = END;
		cmdbuffer[pos++] = END;

		// mFunId keeps the unflagged id even when the frame carries funId | 0x80, so callers match
		// replies against the plain constants.
		udpData.mFunId = funId;
		udpData.mSendData = cmdbuffer;
		udpData.mSmartDevice = sdb;
		udpData.mNetCallBack = ncb;

		return udpData;
	}

	/**
	 * 制氧机命令查询数据
	 * 
	 * @param phoneMac
	 *            phoneMac == null 时返回null
	 * @param plugMac
	 *            plugMac == null 时返回null
	 * @param plugPwd
	 *            plugPwd == null 时按空密码处理
	 * @return
	 */
	private byte[] getSmartSocketCmd(byte[] phoneMac, byte[] plugMac,
			String plugPwd) {
		byte[] cmdbuffer = null;
		int len = 0;

		// Returns null when either MAC is missing; a null password is sent as a zero-length field
		// instead.
		if (phoneMac == null || plugMac == null) {
			return null;
		}
		if (plugPwd == null) {
			plugPwd = "";
		}
		// Layout is length-prefixed: [n][phone MAC][m][device MAC][k][password]. With two 6-byte
		// MACs and password "1234" this is 1+6+1+6+1+4 = 19 bytes.
		cmdbuffer = new byte[1 + phoneMac.length + 1 + plugMac.length + 1
				+ plugPwd.length()];

		// 系统MAC长度
		cmdbuffer[len++] = (byte) phoneMac.length;
		// 填充系统MAC
		for (int i = 0; i < phoneMac.length; i++) {
			cmdbuffer[len++] = phoneMac[i];
		}
		MyRecord.RecordDebug("手机MAC:" + Arrays.toString(phoneMac), this);

		// 设备MAC长度
		cmdbuffer[len++] = (byte) plugMac.length;
		// 填充设备MAC
		for (int i = 0; i < plugMac.length; i++) {
			cmdbuffer[len++] = plugMac[i];
		}
		MyRecord.RecordDebug("插座MAC:" + Arrays.toString(plugMac), this);

		// 设备密码长度
		cmdbuffer[len++] = (byte) plugPwd.length();
		// 设备密码
		for (int i = 0; i < plugPwd.length(); i++) {
			// Each password char is cast to a byte, so only its low 8 bits are sent; plain ASCII
			// passwords go through unchanged.
			cmdbuffer[len++] = (byte) plugPwd.charAt(i);
		}
		return cmdbuffer;
	}

	/**
	 * 查询智能制氧机命令
	 * 
	 * @return
	 */
	public UDPData getQuarySAStateCmd(SmartDeviceBean sdb, NetType netType,
			NetCallBack ncb) {
		MyRecord.RecordDebug("制氧机获取查询设备状态命令", this);

		// The command carries only the authentication block, so the frame is 9 bytes plus that
		// block.
		return makeCmd(
				sdb,
				SA_QUARY_STATE,
				getSmartSocketCmd(MyPhone.PhoneMac,
						MyTools.strMacToByte(sdb.getSmartdevice_mac()),
						sdb.getSmartdevice_pwd()), netType, ncb);
	}

	/**
	 * o2获取设置时间命令
	 * @param sdb
	 * @param netType
	 * @param ncb
	 * @return
	 */
	public UDPData getSetSSTime(SmartDeviceBean sdb, NetType netType,
			NetCallBack ncb) {
		MyRecord.RecordDebug("o2获取设置时间命令", this);

		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac,
				MyTools.strMacToByte(sdb.getSmartdevice_mac()),
				sdb.getSmartdevice_pwd());

		byte[] data2 = getPhoneTime();

		// The payload is the authentication block followed by the 8-byte time block from
		// getPhoneTime.
		byte[] cmdbuffer = new byte[data1.length + data2.length];
		for (int i = 0; i < data1.length; i++) {
			cmdbuffer[i] = data1[i];
		}
		for (int i = 0; i < data2.length; i++) {
			cmdbuffer[data1.length + i] = data2[i];
		}
		return makeCmd(sdb, SA_SET_TIME, cmdbuffer, netType, ncb);
	}

	/**
	 * o2 获取设置名称命令
	 * @param sdb
	 * @param netType
	 * @param ncb
	 * @param name
	 * @return
	 */
	public UDPData getSetNameCmd(SmartDeviceBean sdb, NetType netType,
			NetCallBack ncb, String name) {
		MyRecord.RecordInfo("o2获取设置名称命令", this);

		UDPData udpData = null;

		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac,
				MyTools.strMacToByte(sdb.getSmartdevice_mac()),
				sdb.getSmartdevice_pwd());

		// The name block is a length byte followed by the GB2312 bytes. A null from either part
		// makes this method return null instead of building a frame.
		byte[] data2 = getSetNameCmd(name);
		if (data1 == null || data2 == null) {
			return null;
		}

		byte[] cmdbuffer = new byte[data1.length + data2.length];
		for (int i = 0; i < data1.length; i++) {
			cmdbuffer[i] = data1[i];
		}
		for (int i = 0; i < data2.length; i++) {
			cmdbuffer[data1.length + i] = data2[i];
		}

		udpData = makeCmd(sdb, SA_SET_NAME, cmdbuffer, netType, ncb);

		return udpData;
	}

	/**
	 * 获取查询制氧机所有参数命令
	 * 
	 * @param sdb
	 * @param netType
	 * @return
	 */
	public UDPData getQuaryO2AllParamsCmd(SmartDeviceBean sdb,
			NetType netType, NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询制氧机所有参数命令", this);
		return makeCmd(
				sdb,
				SA_QUARY_DETECTOR_ALL,
				getSmartSocketCmd(MyPhone.PhoneMac,
						MyTools.strMacToByte(sdb.getSmartdevice_mac()),
						sdb.getSmartdevice_pwd()), netType, ncb);
	}

	/**
	 * 获取o2 操作命令
	 * @param sdb 目标设备
	 * @param netType 网络类型
	 * @param fun 操作的功能
	 * @param data 功能参数
	 * @return
	 */
	public UDPData getOperateSACmd(SmartDeviceBean sdb, NetType netType,
			NetCallBack ncb, byte fun, byte data) {

		MyRecord.RecordInfo("o2 操作命令", this);
		UDPData udpData = null;

		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac,
				MyTools.strMacToByte(sdb.getSmartdevice_mac()),
				sdb.getSmartdevice_pwd());

		// The parameter block is [0x02][fun][value]; its leading byte equals the count of bytes
		// after it, the same length-prefix pattern used by the other parameter blocks.
		int dataLen = 2 + 1;
		byte[] data2 = new byte[dataLen];
		int pos = 0;

		data2[pos++] = 0x02; // 参数类型
		data2[pos++] = fun; // 功能
		data2[pos++] = data; // 参数

		if (data1 == null || data2 == null) {
			return null;
		}

		byte[] cmdbuffer = new byte[data1.length + data2.length];
		for (int i = 0; i < data1.length; i++) {
			cmdbuffer[i] = data1[i];
		}
		for (int i = 0; i < data2.length; i++) {
			cmdbuffer[data1.length + i] = data2[i];
		}

		udpData = makeCmd(sdb, SA_OPERATE_O2, cmdbuffer, netType, ncb);

		return udpData;
	}

	/**
	 * 获取查询共享命令
	 * @param sdb
	 * @param netType
	 * @return
	 */
	public UDPData getQuarySharedCmd(SmartDeviceBean sdb, NetType netType,
			NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询共享命令", this);
		return makeCmd(
				sdb,
				SA_QUARY_SHARED,
				getSmartSocketCmd(MyPhone.PhoneMac,
						MyTools.strMacToByte(sdb.getSmartdevice_mac()),
						sdb.getSmartdevice_pwd()), netType, ncb);
	}

	/**
	 * 获取设置共享命令
	 * @param sdb 目标设备
	 * @param netType 网络类型
	 * @param shared 是否共享
	 * @return
	 */
	public UDPData getSetSharedCmd(SmartDeviceBean sdb, NetType netType,
			NetCallBack ncb, boolean shared) {
		MyRecord.RecordInfo("获取设置共享命令", this);
		UDPData udpData = null;

		// sdb must really be a SmartO2, or this cast throws ClassCastException; the same holds for
		// both history queries.
		SmartO2 ss = (SmartO2) sdb;
		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac,
				MyTools.strMacToByte(sdb.getSmartdevice_mac()),
				sdb.getSmartdevice_pwd());

		int dataLen = 2;
		byte[] data2 = new byte[dataLen];
		int pos = 0;

		// Field is [0x01][flag]: true is sent as 1 and false as 0.
		data2[pos++] = 0x01; // 参数类型
		data2[pos++] = (byte) (shared == true ? 1 : 0); // 参数值

		byte[] cmdbuffer = new byte[data1.length + data2.length];
		for (int i = 0; i < data1.length; i++) {
			cmdbuffer[i] = data1[i];
		}
		for (int i = 0; i < data2.length; i++) {
			cmdbuffer[data1.length + i] = data2[i];
		}

		udpData = makeCmd(ss, SA_SET_SHARED, cmdbuffer, netType, ncb);

		return udpData;
	}

	/**
	 * 获取查询制氧机 历史心率、血氧数据
	 * @param sdb 目标设备
	 * @param netType 网络类型
	 * @param queryType 查询类型
	 * @param page 页码
	 * @param date 日期(年高字节,年低字节,月,日)
	 * @param beginTime 开始时间(时,分,秒)
	 * @param endTime 结束时间(时,分,秒)
	 * @return
	 */
	public UDPData getQueryO2HistoryXinlvXueyang(SmartDeviceBean sdb,
			NetType netType, NetCallBack ncb, byte queryType,
			byte page, byte[] date, byte[] beginTime, byte[] endTime) {
		MyRecord.RecordInfo("获取查询历史血氧、心率数据", this);
		UDPData udpData = null;

		SmartO2 ss = (SmartO2) sdb;
		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac,
				MyTools.strMacToByte(sdb.getSmartdevice_mac()),
				sdb.getSmartdevice_pwd());

		int pos = 0;
		// Four length-prefixed fields: 1+1 query type, 1+1 page, 1+4 date and 1+3 twice for the
		// begin and end times, giving 17 bytes. date needs at least 4 elements and each time array
		// at least 3, or the copies below throw ArrayIndexOutOfBoundsException.
		int dataLen = 1 + 1 + 1 + 1 + 1 + 4 + 1 + 3 + 1 + 3;
		byte[] data2 = new byte[dataLen];

		data2[pos++] = 1;
		data2[pos++] = queryType; // 查询类型
		data2[pos++] = 1;
		data2[pos++] = page; // 页码
		data2[pos++] = 4;
		data2[pos++] = date[0]; // 年份高字节
		data2[pos++] = date[1]; // 年份低字节
		data2[pos++] = date[2]; // 月份
		data2[pos++] = date[3]; // 日

		data2[pos++] = 3;
		data2[pos++] = beginTime[0]; // 时
		data2[pos++] = beginTime[1]; // 分
		data2[pos++] = beginTime[2]; // 秒

		data2[pos++] = 3;
		data2[pos++] = endTime[0]; // 时
		data2[pos++] = endTime[1]; // 分
		data2[pos++] = endTime[2]; // 秒

		byte[] cmdbuffer = new byte[data1.length + data2.length];
		for (int i = 0; i < data1.length; i++) {
			cmdbuffer[i] = data1[i];
		}
		for (int i = 0; i < data2.length; i++) {
			cmdbuffer[data1.length + i] = data2[i];
		}

		udpData = makeCmd(ss, SA_QUARY_HISTORY_XINLVXUEYANG, cmdbuffer,
				netType, ncb);

		return udpData;
	}

	/**
	 * 获取查询制氧机某一天的历史累计数据
	 * 
	 * @param sdb
	 * @param netType
	 * @param ncb
	 * @param queryType 查询类型
	 * @param page 页码
	 * @param date 日期(年高字节,年低字节,月,日)
	 * @return
	 */
	public UDPData getQueryO2HistoryLeiji(SmartDeviceBean sdb,
			NetType netType, NetCallBack ncb, byte queryType,
			byte page, byte[] date) {
		int pos = 0;

		MyRecord.RecordInfo("获取查询历史累计数据", this);
		UDPData udpData = null;

		SmartO2 ss = (SmartO2) sdb;
		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac,
				MyTools.strMacToByte(sdb.getSmartdevice_mac()),
				sdb.getSmartdevice_pwd());
		// The same first three fields as the heart-rate/SpO2 query without the time range: 1+1,
		// 1+1 and 1+4, giving 9 bytes.
		int dataLen = 1 + 1 + 1 + 1 + 1 + 4;
		byte[] data2 = new byte[dataLen];

		data2[pos++] = 1;
		data2[pos++] = queryType; // 查询类型
		data2[pos++] = 1;
		data2[pos++] = page; // 页码
		data2[pos++] = 4;
		data2[pos++] = date[0]; // 年份高字节
		data2[pos++] = date[1]; // 年份低字节
		data2[pos++] = date[2]; // 月份
		data2[pos++] = date[3]; // 日

		byte[] cmdbuffer = new byte[data1.length + data2.length];
		for (int i = 0; i < data1.length; i++) {
			cmdbuffer[i] = data1[i];
		}
		for (int i = 0; i < data2.length; i++) {
			cmdbuffer[data1.length + i] = data2[i];
		}

		udpData = makeCmd(ss, SA_QUARY_HISTORY_LEIJI, cmdbuffer, netType, ncb);

		return udpData;
	}

	/**
	 * o2 获取广播查找插座命令
	 * 
	 * @return
	 */
	public UDPData getBroadcastFindCmd() {
		MyRecord.RecordDebug("o2获取广播查找插座命令", this);
		// No device, payload or callback: the result is the bare 9-byte frame with function 0x48,
		// always sent in LOCAL form.
		return makeCmd(null, BROADCAST_FIND, null, NetType.LOCAL, null);
	}

	/**
	 * 分析接收数据
	 * 
	 * @param recvData
	 * @return
	 */
	public UDPData analysisRecvData(UDPData recvData, NetType netType) {
		UDPData data = null;

		// mRecvData must hold a byte array; anything else makes this cast throw.
		byte[] recv = (byte[]) recvData.mRecvData;
		// 校验数据包是否合法
		if (!checkData(recv)) {
			return null;
		}

		data = new UDPData();

		// 提取功能定义
		byte fun = recv[5];
		switch (netType) {
		case GLOBAL: // 接收全局消息 // 去掉全局标志位
			fun &= 0x7F;
			break;
		case LOCAL:
			break;
		}

		SmartO2 tmp = new SmartO2();
		tmp.set_mac(MyTools.getPartData(recv, ACK_MAC_POS_S, ACK_MAC_POS_E));
		// 默认反馈的设备类型
		SmartDeviceBean sdb = new SmartDeviceBean();
		byte deviceType = recv[2];
		// checkData has already required recv[2] == FunSmartO2, so this switch always marks the
		// device as O2.
		switch (deviceType) {
		case FunSmartO2:
			sdb.setSmartType(SmartDeviceType.O2);
			break;
		}

		sdb.setSmartdevice_mac(tmp.getSmartdevice_mac());
		sdb.setSmartdevice_ip(recvData.mSrcIp);

		data.mSmartDevice = sdb;
		data.mFunId = fun;
		// The raw frame is passed on unchanged, so handlers for each function id parse their own
		// fields from it.
		data.mRecvData = recvData.mRecvData;
		data.mSrcIp = recvData.mSrcIp;

		return data;
	}

	/**
	 * 分析搜索设备返回命令
	 * 
	 * @param data
	 * @return
	 */
	public UDPData analysisBroadcastFindACK(byte[] data) {

		MyRecord.RecordDebug("分析广播查找插座返回", this);
		UDPData udpData = null;
		SmartO2 tmp = new SmartO2();

		// Replies shorter than 12 bytes yield null. The bytes after the MAC, up to but not
		// including the last byte, are decoded by SmartO2.setNamePwdSsid into name, password and
		// SSID.
		if (data == null || data.length < 12) {
			return udpData;
		}

		tmp.set_mac(MyTools.getPartData(data, ACK_MAC_POS_S, ACK_MAC_POS_E));
		tmp.setNamePwdSsid(MyTools.getPartData(data, ACK_MAC_POS_E + 1,
				data.length - 1));

		udpData = new UDPData();
		// The function id is fixed here and is not read from the frame.
		udpData.mFunId = BROADCAST_FIND_ACK;

		// 默认反馈的设备类型
		byte deviceType = data[2];
		// 封装SmartDevice
		SmartDeviceBean sdb = new SmartDeviceBean();
		sdb.setSmartdevice_mac(tmp.getSmartdevice_mac());
		sdb.setSmartdevice_name(tmp.getSmartdevice_name());
		sdb.setSmartdevice_find(1);
		sdb.setSmartdevice_pwd(tmp.getSmartdevice_pwd());
		sdb.setSmartdevice_icon("");
		sdb.setSmartdevice_ssid(tmp.getSmartdevice_ssid());
		// Unlike analysisRecvData, the type byte is not validated first; any value other than
		// FunSmartO2 leaves the bean's type unset.
		switch (deviceType) {
		case FunSmartO2:
			sdb.setSmartType(SmartDeviceType.O2);
			break;
		}

		udpData.mSmartDevice = sdb;
		return udpData;
	}

	/**
	 * 校验数据包是否合法
	 * 
	 * @param data
	 * @return
	 */
	private boolean checkData(byte[] data) {
		// Requires at least 13 bytes, the stricter of the two bounds, so the MAC slice in
		// analysisRecvData is always inside the array.
		if (data == null || data.length < PACKETMINLEN
				|| data.length <= ACK_MAC_POS_E) {
			MyRecord.RecordError("帧封装不对", this);
			return false;
		}
		int len = data.length;
		// Only the two head bytes, the device-type byte and the two end bytes are compared; the
		// length field and check byte are not examined.
		if (!(data[0] == HEAD && data[1] == HEAD
				&& (data[2] == FunSmartO2) && data[len - 1] == END && data[len - 2] == END)) {
			MyRecord.RecordError("帧封装不对", this);
			return false;
		}
		return true;
	}

	/**
	 * 格式化手机时间
	 * 
	 * @return
	 */
	private byte[] getPhoneTime() {
		byte[] cmdbuffer = null;
		int len = 0;
		int year;
		int month;
		int day;
		int hour;
		int minute;
		int second;

		cmdbuffer = new byte[8];

		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March (2) is sent as 3; hours use the 24-hour
		// HOUR_OF_DAY field.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DATE);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);

		// A length prefix of 7 covers the 2 year bytes plus month, day, hour, minute and second,
		// giving 8 bytes in all.
		cmdbuffer[len++] = 7;
		cmdbuffer[len++] = MyTools.getByte2(year)[0];
		cmdbuffer[len++] = MyTools.getByte2(year)[1];
		cmdbuffer[len++] = (byte) month;
		cmdbuffer[len++] = (byte) day;
		cmdbuffer[len++] = (byte) hour;
		cmdbuffer[len++] = (byte) minute;
		cmdbuffer[len++] = (byte) second;

		return cmdbuffer;
	}

	public byte[] getSetNameCmd(String name) {
		byte[] cmdbuffer = null;
		byte[] data = null;
		
		try {
			// GB2312 stores each Chinese character as 2 bytes, so a two-character Chinese name
			// gives 4 bytes and a 5-byte result. If the encoding is unsupported, data stays null
			// and the method returns null.
			data = name.getBytes("GB2312");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		if(data == null)
		{
			return null;
		}
		
		int dataLen = data.length;

		cmdbuffer = new byte[1 + dataLen];
		int pos = 0;

		MyRecord.RecordInfo("修改名称:" + name, this);
		MyRecord.RecordInfo("名称长度:" + dataLen, this);
		MyRecord.RecordInfo("名称数组:" + Arrays.toString(data), this);

		// The length is cast to one byte, so names longer than 255 encoded bytes wrap, e.g. 300 is
		// stored as 44.
		cmdbuffer[pos++] = (byte) dataLen;
		for (int i = 0; i < dataLen; i++) {
			cmdbuffer[pos++] = data[i];
		}

		return cmdbuffer;
	}
}
