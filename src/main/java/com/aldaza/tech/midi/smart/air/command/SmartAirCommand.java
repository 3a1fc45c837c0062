/*
 * Builds and parses the framed UDP packets exchanged with the air purifier. Each public get...Cmd
 * method builds a credential block of phone MAC, device MAC and password with getSmartSocketCmd,
 * appends any command-specific bytes, and hands the result to makeCmd. makeCmd wraps that payload
 * in header, device id, length, function id, check byte and trailer, and returns a UDPData that
 * also carries the device and callback. Replies go through analysisRecvData, which validates the
 * frame with checkData, or through analysisBroadcastFindACK for discovery answers. The static
 * mAirCmdMap, filled by the constructor, pairs each request id with its reply id.
 */
package com.aldaza.tech.midi.smart.air.command;

import cn.l15.smart_home_library.db.SmartDeviceBean;

import com.aldaza.tech.midi.smart.air.entity.SmartAir;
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

public class SmartAirCommand {

	//对象定义
	public static final byte HEAD = 36;//帧头
	public static final byte END = 35;//结尾
	public static final byte CHECKBIT = 0;//校验位

	//返回包中MAC地址的起止位置
	public static final byte ACK_MAC_POS_S = 7;
	/**
	 * Reply packets must be longer than this index before analysisRecvData reads the MAC from
	 * bytes 7 to 12.
	 */
	public static final byte ACK_MAC_POS_E = 12;

	//通信命令帧结构相关的
	public static final byte FunSmartAir			= 0x07;//空气净化器Id

	//本地局域网和广域网通用
	public static final byte		SA_SET_TIME					= 0x01;//广域网设置smart_con时间命令(密码)
	public static final byte		SA_SET_TIME_ACK				= 0x02;//广域网设置smart_con时间命令(密码)返回

	public static final byte		SA_QUARY_SHARED				= 0x03;//广域网获取查询共享命令(密码)
	public static final byte		SA_QUARY_SHARED_ACK			= 0x04;//广域网获取查询共享命令(密码)返回
	public static final byte		SA_SET_SHARED				= 0x05;//广域网获取设置共享命令（密码)
	public static final byte		SA_SET_SHARED_ACK			= 0x06;//广域网获取设置共享命令（密码）返回

	public static final byte		SA_QUARY_STATE				= 0x40;//广域网获取查询设备状态命令（密码)
	public static final byte		SA_QUARY_STATE_ACK			= 0x41;//广域网获取查询设备状态命令（密码)返回

	public static final byte		SA_QUARY_DETECTOR_ALL		= 0x45;//广域网获取查询所有传感器命令（密码)
	public static final byte		SA_QUARY_DETECTOR_ALL_ACK	= 0x46;//广域网获取查询所有传感器命令（密码)返回

	public static final byte		SA_OPERATE_AIR				= 0x47;//广域网/局域网 操作空气净化器命令(密码)
	public static final byte		SA_OPERATE_AIR_ACK			= 0x48;//广域网/局域网 操作空气净化器命令(密码)返回

	public static final byte		SA_SET_NAME					= 0x0d;//设置名称
	public static final byte		SA_SET_NAME_ACK				= 0x0e;//设置名称返回

	public static final byte		SA_ClEAR_AIR_FLITER			= 0x49; // 广域网获取清除净化器滤网时间命令(密码)
	public static final byte		SA_ClEAR_AIR_FLITER_ACK		= 0x4A; // 广域网获取清除净化器滤网时间命令(密码)返回
	public static final byte		SA_OPERATE_SUB_FUN_POWER	= 0x00;//电源
	public static final byte		SA_OPERATE_SUB_FUN_OPEN	= 0x01;//开电源
	public static final byte		SA_OPERATE_SUB_FUN_FULIZI	= 0x01;//负离子
	public static final byte		SA_OPERATE_SUB_FUN_JIARE	= 0x02;//加热
	public static final byte		SA_OPERATE_SUB_FUN_JIASHI	= 0x03;//加湿
	public static final byte		SA_OPERATE_SUB_FUN_GUNAGCHUMEI	= 0x04;//光暗触媒
	public static final byte		SA_OPERATE_SUB_FUN_SHAJUN	= 0x06;//杀菌
	public static final byte		SA_OPERATE_SUB_FUN_AUTO		= 0x05;//自动
	public static final byte		SA_OPERATE_SUB_FUN_FENG		= 0x07;//风档
	public static final byte		SA_OPERATE_SUB_FUN_CLOSE	= 0x00;//关闭
	public static final byte		SA_OPERATE_SUB_FUN_TIMER	= 0x08;//定时器


	//广播相关
	public static final byte BROADCAST_FIND		= 0x48; //查找插座
	public static final byte BROADCAST_FIND_ACK	= 0x0A; //查找插座返回
	/**
	 * Fixed frame overhead: two header bytes, one device id, two length bytes, one function id,
	 * one check byte and two end bytes, which totals 9.
	 */
	public static final byte PACKETMINLEN = 0x00000009;

	/**
	 * ORed into the function id for GLOBAL sends, so 0x40 goes out as 0xC0; analysisRecvData masks
	 * it off again with 0x7f.
	 */
	public static final byte GLOABL_FLAG = (byte) 0x80;//广域网标志,与命令字取或得出带广域网标识命令字

	//错误返回
	public static final byte SA_PWD_ERROR_ACK = (byte) 0x00;// 密码错误返回报文
	public static final byte SS_PWD_ERROR_ACK = (byte) 0x19;// 密码错误返回报文

	//返回ID到ACKID的map表
	public static Map<Byte,Byte> mAirCmdMap = new HashMap<Byte,Byte>();

	/**
	 * Every construction re-puts the same eight request-to-reply pairs into the shared static map,
	 * so repeated instances leave it unchanged.
	 */
	public SmartAirCommand(){
		mAirCmdMap.put(SA_QUARY_STATE,SA_QUARY_STATE_ACK);//智能空气查询状态ACK映射
		mAirCmdMap.put(SA_QUARY_DETECTOR_ALL,SA_QUARY_DETECTOR_ALL_ACK);//智能空气所有查询参数ACK映射
		mAirCmdMap.put(SA_SET_NAME,SA_SET_NAME_ACK);//智能空气设置名称ACK映射
		mAirCmdMap.put(SA_SET_TIME,SA_SET_TIME_ACK);//智能空气设置时间ACK映射
		mAirCmdMap.put(SA_OPERATE_AIR,SA_OPERATE_AIR_ACK);//智能空气操作空气净化器ACK映射
		mAirCmdMap.put(SA_QUARY_SHARED,SA_QUARY_SHARED_ACK);//智能空气查询共享ACK映射
		mAirCmdMap.put(SA_SET_SHARED,SA_SET_SHARED_ACK);//智能空气设置共享ACK映射
		mAirCmdMap.put(SA_ClEAR_AIR_FLITER,SA_ClEAR_AIR_FLITER_ACK);//智能空气清除滤网ACK映射
	}
	/**
	 * 空气净化器 获取查询设备状态命令
	 */
	public UDPData getQuarySAStateCmd(SmartDeviceBean sdb, SystemCenter.NetType type, NetCallBack ncb){
		MyRecord.RecordDebug("净化器获取查询设备状态命令",this);
		// If getSmartSocketCmd returns null because a MAC is missing, makeCmd still builds a
		// frame, with an empty payload.
		return makeCmd(sdb, SA_QUARY_STATE, getSmartSocketCmd(MyPhone.PhoneMac, MyTools.strMacToByte(sdb.getSmartdevice_mac()), sdb.getSmartdevice_pwd()),type, ncb);
	}

	//设置时间
	public UDPData getSetSSTime(SmartDeviceBean sdb, SystemCenter.NetType type, NetCallBack ncb){
		MyRecord.RecordDebug("空气净化器获取设置时间命令",this);
		// A null credential block makes this method return null before the time bytes are
		// appended.
		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, MyTools.strMacToByte(sdb.getSmartdevice_mac()), sdb.getSmartdevice_pwd());
		if(data1 == null)
			return null;
		byte[] data2 = getPhoneTime();
		byte[] cmdbuffer = new byte[data1.length + data2.length];
		for(int i = 0; i < data1.length; i ++)
			cmdbuffer[i] = data1[i];
		for(int i = 0; i < data2.length; i ++)
			cmdbuffer[data1.length + i] = data2[i];
		// Payload is the credential block followed by the 8 time bytes; with 6-byte MACs and a
		// 6-character password that gives 21 + 8 = 29 payload bytes.
		return makeCmd(sdb, SA_SET_TIME, cmdbuffer,type, ncb);
	}
	/**
	 * 空气净化器获取设置名称命令
	 * @param type
	 * @param ncb
	 * @param name 设置名称字符串
	 * @return
	 */
	public UDPData getSetNameCmd(SmartDeviceBean sdb, SystemCenter.NetType type, NetCallBack ncb, String name){
		MyRecord.RecordInfo("空气净化器获取设置名称命令",this);
		UDPData sd = null;
		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, MyTools.strMacToByte(sdb.getSmartdevice_mac()), sdb.getSmartdevice_pwd());
		byte[] data2 = getSetNameCmd(name);
		// No packet is built, and null is returned, when either the credentials or the GB2312 name
		// bytes could not be produced.
		if(data1 != null && data2 != null){
			byte[] cmdbuffer = new byte[data1.length + data2.length];
			for(int i = 0; i < data1.length; i ++)
				cmdbuffer[i] = data1[i];
			for(int i = 0; i < data2.length; i ++)
				cmdbuffer[data1.length + i] = data2[i];
			sd = makeCmd(sdb, SA_SET_NAME, cmdbuffer,type, ncb);
		}
		return sd;
	}

	//获取查询所有参数命令
	public UDPData getQuaryAirAllParamsCmd(SmartDeviceBean sdb, SystemCenter.NetType type, NetCallBack ncb){
		MyRecord.RecordInfo("获取查询净化器所有参数命令",this);
		return makeCmd(sdb, SA_QUARY_DETECTOR_ALL, getSmartSocketCmd(MyPhone.PhoneMac, MyTools.strMacToByte(sdb.getSmartdevice_mac()), sdb.getSmartdevice_pwd()),type, ncb);
	}
	//获取清除净化器滤网时间命令
	public UDPData getClearAirFliterCmd(SmartDeviceBean sdb, SystemCenter.NetType type, NetCallBack ncb){
		MyRecord.RecordInfo("获取清除净化器滤网时间命令",this);
		return makeCmd(sdb, SA_ClEAR_AIR_FLITER, getSmartSocketCmd(MyPhone.PhoneMac, MyTools.strMacToByte(sdb.getSmartdevice_mac()), sdb.getSmartdevice_pwd()),type, ncb);
	}
	/**
	 * 发送 操作空气净化器命令
	 * 1. 操作负离子
	 * 2. 操作加热
	 * 3. 操作加湿
	 * 4. 操作光暗触媒
	 * 5. 操作杀菌
	 * 6. 操作自动
	 * 7. 风档设置
	 * 8. 设置定时器
	 *
	 * @param sdb 设备元素
	 * @param type 局域网/广域网
	 * @param ncb 回调函数
	 * @param fun 控制项 FUN定义
	 * @param data 控制参数
	 */
	public UDPData getOperateSACmd(SmartDeviceBean sdb, SystemCenter.NetType type, NetCallBack ncb, byte fun, byte data) {
		MyRecord.RecordInfo("空气净化器 操作命令",this);
		UDPData sd = null;
		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, MyTools.strMacToByte(sdb.getSmartdevice_mac()), sdb.getSmartdevice_pwd());
		// Operation payload is a leading 0x02 followed by the sub-function code (the
		// SA_OPERATE_SUB_FUN constants) and its parameter byte.
		byte[] data2 = { 0x02, fun, data };
		if(data1 != null && data2 != null){
			byte[] cmdbuffer = new byte[data1.length + data2.length];
			for(int i = 0; i < data1.length; i ++)
				cmdbuffer[i] = data1[i];
			for(int i = 0; i < data2.length; i ++)
				cmdbuffer[data1.length + i] = data2[i];
			sd = makeCmd(sdb, SA_OPERATE_AIR, cmdbuffer,type, ncb);
		}
		return sd;
	}
	//获取查询共享命令
	public UDPData getQuarySharedCmd(SmartDeviceBean sdb, SystemCenter.NetType type, NetCallBack ncb)
	{
		MyRecord.RecordInfo("获取查询共享命令",this);
		// The cast throws ClassCastException if the bean is not a SmartAir, even though only
		// SmartDeviceBean getters are used afterwards.
		SmartAir es = (SmartAir) sdb;
		return makeCmd(sdb, SA_QUARY_SHARED, getSmartSocketCmd(MyPhone.PhoneMac, MyTools.strMacToByte(sdb.getSmartdevice_mac()), sdb.getSmartdevice_pwd()),type, ncb);
	}
	//获取设置共享命令
	public UDPData getSetSharedCmd(SmartDeviceBean sdb, SystemCenter.NetType type, NetCallBack ncb, boolean shared)
	{
		MyRecord.RecordInfo("获取设置共享命令",this);
		SmartAir ss = (SmartAir) sdb;
		byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, MyTools.strMacToByte(sdb.getSmartdevice_mac()), sdb.getSmartdevice_pwd());
		byte[] data2 = new byte[2];
		// Shared-state payload is 0x01 followed by 1 for shared or 0 for not shared.
		data2[0] = 0x01;
		data2[1] = (byte) (shared?1:0);
		byte[] cmdbuffer = new byte[data1.length + data2.length];
		for(int i = 0; i < data1.length; i ++)
			cmdbuffer[i] = data1[i];
		for(int i = 0; i < data2.length; i ++)
			cmdbuffer[data1.length + i] = data2[i];
		return makeCmd(ss, SA_SET_SHARED, cmdbuffer,type, ncb);
	}
	/**
	 * 获取广播查找插座命令
	 * @return
	 */
	public UDPData getBroadcastFindCmd()
	{
		MyRecord.RecordDebug("空气净化器获取广播查找插座命令",this);
		// Discovery carries no device, payload or callback, so the frame is just the 9 overhead
		// bytes.
		return makeCmd(null, BROADCAST_FIND, null,SystemCenter.NetType.LOCAL, null);//广播无密码
	}

	//下面是内部工具函数
	//组合传送命令
	private UDPData makeCmd(SmartDeviceBean sdb, byte funId,byte[] data, SystemCenter.NetType type, NetCallBack ncb)
	{
		int DataLen = 0;
		if(data == null)
			DataLen = 0;
		else
			DataLen = data.length;
		// Total size is 9 plus the payload; for a 21-byte credential block the frame is 30 bytes.
		byte[] cmdbuffer = new byte[PACKETMINLEN + DataLen];

		int i = 0;
		cmdbuffer[i++] = HEAD;//帧头
		cmdbuffer[i++] = HEAD;
		UDPData sd = new UDPData();

		cmdbuffer[i++] = FunSmartAir;//设备ID
		// The length field counts the payload plus the function-id byte; a 21-byte payload gives
		// 22.
		cmdbuffer[i++] = MyTools.getByte2(DataLen + 1)[0];//长度
		cmdbuffer[i++] = MyTools.getByte2(DataLen + 1)[1];
		switch(type)//是否全局标志
		{
			case LOCAL:
				cmdbuffer[i++] = (byte) funId;//局域网
				break;
			case GLOBAL:
				// The discovery id is sent unflagged even on the wide-area path.
				if(BROADCAST_FIND == funId){
					cmdbuffer[i++] = (byte) funId;
				}
				else{
					cmdbuffer[i++] = (byte) (funId | GLOABL_FLAG);//加上广域网标记
				}
				break;
		}

		for (int j = 0; j < DataLen; j++) // data
			cmdbuffer[i++] = data[j];

		cmdbuffer[i++] = CHECKBIT;//校验位
		cmdbuffer[i++] = END;// END ;
		cmdbuffer[i++] = END;// END ;
		// mFunId keeps the unflagged id, so it can be matched against the masked id that
		// analysisRecvData produces from replies.
		sd.mFunId = funId;//获取功能ID
		sd.mSendData = cmdbuffer;
		sd.mSmartDevice = sdb;
		sd.mNetCallBack = ncb;
		return sd;
	}

	//智能插座 用户手机、 用户设备、插座密码封装
	private byte[] getSmartSocketCmd(byte[] m_Phone_Mac, byte[] m_Socket_Mac, String password)
	{
		if(m_Phone_Mac == null || m_Socket_Mac == null) return null;
		if(password == null)
			password = "";
		// Layout: [phone MAC length][phone MAC][device MAC length][device MAC][password
		// length][password]; each length takes one byte.
		byte[] cmdbuffer = new byte[1 + m_Phone_Mac.length + 1 +m_Socket_Mac.length + 1+ password.length()];//整体命令
		int i = 0;
		cmdbuffer[i++] = (byte) m_Phone_Mac.length;
		for (int j = 0; j < m_Phone_Mac.length; j++)
			cmdbuffer[i++] = m_Phone_Mac[j];
		MyRecord.RecordDebug("手机MAC:"+Arrays.toString(m_Phone_Mac),this);
		cmdbuffer[i++] = (byte) m_Socket_Mac.length;
		for (int j = 0; j < m_Socket_Mac.length; j++)
			cmdbuffer[i++] = m_Socket_Mac[j];
		MyRecord.RecordDebug("插座MAC:"+Arrays.toString(m_Socket_Mac),this);

		// A null password was turned into an empty string above, so the block then ends with a
		// length byte of 0.
		cmdbuffer[i++] = (byte) password.length();
		for (int j = 0; j < password.length(); j++)
			cmdbuffer[i++] = (byte) password.charAt(j);
		return cmdbuffer;
	}

	//解析返回过来的数据
	public UDPData analysisRecvData(UDPData ud, SystemCenter.NetType type)
	{
		UDPData sd = null;
		byte[] recv = (byte[])ud.mRecvData;
		// Requires a valid frame and at least 13 bytes, so the MAC range 7 to 12 can be read.
		if(checkData(recv) && recv.length > ACK_MAC_POS_E)//先校验包
		{
			sd = new UDPData();
			// Byte 5 holds the function id, following the makeCmd layout: two header bytes, device
			// id, two length bytes.
			byte funId = recv[5];//获取功能ID


			switch(type 	)
			{
				case GLOBAL://去掉广域网标志
					// Strips the wide-area flag, so a reply id of 0xC1 becomes 0x41,
					// SA_QUARY_STATE_ACK.
					funId &= 0x7f;
					break;
				default:
					break;
			}

			// A temporary SmartAir is used only to turn the raw MAC bytes into the bean's MAC
			// form.
			SmartAir tmp = new SmartAir();//根据接口不同生成相应的临时设备
			tmp.set_mac(MyTools.getPartData(recv, 7, 12));

			SmartDeviceBean sdb = new SmartDeviceBean();//智能设备结构
			// checkData already requires byte 2 to equal FunSmartAir, so this case is the one
			// taken here.
			switch(recv[2])
			{
				case FunSmartAir:
					sdb.setSmartType(SmartDeviceBean.SmartDeviceType.AIR);
					break;
			}
			sdb.setSmartdevice_mac(tmp.getSmartdevice_mac());
			// The source IP is copied onto the bean so callers can tell the device answered on the
			// network.
			sdb.setSmartdevice_ip(ud.mSrcIp);//IP，用于联网标志

			sd.mSmartDevice = sdb;//智能设备
			sd.mFunId = funId;//获取功能号
			sd.mRecvData = ud.mRecvData;//返回数据
			sd.mSrcIp = ud.mSrcIp;//IP
		}
		return sd;
	}
	//分析广播查找返回的数据包
	public UDPData analysisBroadcastFindACK(byte[] data)
	{
		MyRecord.RecordDebug("分析广播查找插座返回",this);
		UDPData sd = null;
		SmartAir tmp = new SmartAir();//根据接口不同生成相应的临时
		// Data shorter than 12 bytes is rejected before the MAC and the name, password and SSID
		// fields are read.
		if(data == null || data.length < 12) return null;
		tmp.set_mac(MyTools.getPartData(data, 7, 12));//生成mac地址
		// Everything from byte 13 up to data.length - 1 is passed to setNamePwdSsid, which splits
		// it into name, password and SSID.
		tmp.setNamePwdSsid(MyTools.getPartData(data, 13, data.length-1));//获取 名称 密码SSID

		sd = new UDPData();//设备UDPData
		sd.mFunId = BROADCAST_FIND_ACK;//列表操作命令
		byte type = data[2];
		SmartDeviceBean sdb = new SmartDeviceBean();//智能设备结构
		sdb.setSmartdevice_mac(tmp.getSmartdevice_mac());//MAC地址
		sdb.setSmartdevice_name(tmp.getSmartdevice_name());//名称
		// Marks the bean as found again by this discovery.
		sdb.setSmartdevice_find(1);//重新找到设备ID
		sdb.setSmartdevice_pwd(tmp.getSmartdevice_pwd());//密码
		sdb.setSmartdevice_icon("");//设备图标
		sdb.setSmartdevice_ssid(tmp.getSmartdevice_ssid());//SSID
		// The device type is set only when byte 2 is FunSmartAir; this method does not check the
		// frame header or trailer.
		switch(type)
		{
			case FunSmartAir:
				sdb.setSmartType(SmartDeviceBean.SmartDeviceType.AIR);
				break;
		}
		sd.mSmartDevice = sdb;//智能设备
		return sd;
	}
	/*以下函数与协议相关*/
	//包的校验
	private boolean checkData(byte[] data)
	{
		boolean res = true;
		// Anything shorter than the 9-byte frame overhead is rejected before any index is read.
		if(data == null || data.length < PACKETMINLEN)
		{
			MyRecord.RecordError("帧封装不对",this);
			return false;
		}
		int len = data.length;

		// All three tests run and only then is the result logged; the check byte is never
		// verified.
		if(data[0] != HEAD || data[1] != HEAD)//帧头校验
			res = false;
		if(data[2] != FunSmartAir)//功能号
			res = false;
		if(data[len  - 1] != END || data[len - 2] != END)//结尾校验
			res = false;
		if(res == false)
		{
			MyRecord.RecordError("帧封装不对",this);
		}
		return res;
	}
	//获取手机时间
	private byte[] getPhoneTime()
	{
		int i = 0;
		byte[] cmdbuffer = new byte[8];
		Calendar mCalendar = Calendar.getInstance();
		int year = mCalendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so March reads as 2 and is sent as 3.
		int month = 1 + mCalendar.get(Calendar.MONTH);
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int min = mCalendar.get(Calendar.MINUTE);
		int sec = mCalendar.get(Calendar.SECOND);

		// Time block: device id, two year bytes from getByte2, then month, day, hour, minute and
		// second, one byte each, 8 bytes in all.
		cmdbuffer[i++] = FunSmartAir;
		cmdbuffer[i++] = MyTools.getByte2(year)[0];//年
		cmdbuffer[i++] = MyTools.getByte2(year)[1];//年
		cmdbuffer[i++] = (byte) month;
		cmdbuffer[i++] = (byte) day;
		cmdbuffer[i++] = (byte) hour;
		cmdbuffer[i++] = (byte) min;
		cmdbuffer[i++] = (byte) sec;

		return cmdbuffer;
	}
	/**
	 * 获取名称数组 Data
	 * @param name  名称字符串
	 * @return 字节数组
	 */
	public byte[] getSetNameCmd(String name){
		byte[] data = null;

		try {
			// Names are encoded as GB2312 so the device receives that byte form; if the encoding
			// is unavailable, data stays null and the method returns null.
			data = name.getBytes("GB2312");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(data == null)
			return null;

		int len = data.length;
		byte[] cmd = new byte[len + 1];
		int i = 0;
		MyRecord.RecordInfo("修改名称:" + name,this);
		MyRecord.RecordInfo("名称长度:"+len,this);
		MyRecord.RecordInfo("名称数组:"+Arrays.toString(data),this);
		// Length-prefixed name: a 4-byte GB2312 encoding yields 5 bytes, 0x04 followed by the four
		// name bytes.
		cmd[i++] = (byte) len;
		for (int j = 0; j < len; j++) {
			cmd[i++] = data[j];
		}
		return cmd;

	}
}
