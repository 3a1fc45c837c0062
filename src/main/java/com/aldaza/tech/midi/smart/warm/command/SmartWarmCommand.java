/*
 * Builds and parses the UDP frames exchanged with a heater-socket device. Most public getX
 * builders start with the identity block from getSmartSocketCmd. That block holds the phone MAC,
 * the device MAC and the password, each with a length prefix. The builder may append command
 * bytes, then hands the payload to makeCmd. makeCmd wraps it in head, device type, length,
 * function byte and trailer, and returns a UDPData that carries the device and callback. On
 * receipt, analysisRecvData validates a frame with checkData and extracts the function byte,
 * source MAC and IP. analysisBroadcastFindACK turns a discovery reply into a device record.
 * mWarmCmdMap is a static request-to-reply table that is filled only when an instance is
 * constructed.
 */
package com.aldaza.tech.midi.smart.warm.command;

import android.util.Log;

import cn.l15.smart_home_library.db.SmartDeviceBean;

import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter.NetType;
import com.aldaza.tech.midi.smart.net.UDPData;
import com.aldaza.tech.midi.smart.utils.MyPhone;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.warm.entity.SmartWarm;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Frame layout written by makeCmd and read by checkData: 0x24 0x24, device type, two length bytes,
 * function byte, payload, one check byte, 0x23 0x23.
 */
public class SmartWarmCommand {
	// 帧类型
	public final static byte FunSmartWarm = 0x0A;// 暖风取暖插座
	/**
	 * makeCmd ORs this into the function byte for GLOBAL sends, except BROADCAST_FIND, so 0x20
	 * goes out as 0xA0. analysisRecvData masks it off again with 0x7F.
	 */
	public static final byte GLOABL_FLAG = (byte) 0x80; // 远程命令标识
	// 帧字段说明
	public static final byte HEAD = 0x24;
	/**
	 * Written as a fixed value in the check-byte slot; checkData does not examine this byte.
	 */
	public static final byte CHECKBIT = 0x00;
	public static final byte END = 0x23;
	/**
	 * 最小包字节数(包头2+设备类型1+包内数据长度2+功能号1+校验和1+包尾2)
	 */
	public static final byte PACKETMINLEN = 9;

	// 广播包命令类型
	public static final byte BROADCAST_FIND = 0x48;
	// 广播ACK包命令类型
	public static final byte BROADCAST_FIND_ACK = 0x0a;

	// 包中ACK包数据中数据域的开始位置
	public final static byte ACK_MAC_POS_S = 7;
	// 包中ACK包数据中数据域的结束位置
	public final static byte ACK_MAC_POS_E = 12;

	// ---------------------------------------单片机定的命令字-暖风取暖插座
	public static final byte SS_QUARY_SHARED= (byte) 0x4c; // 查询共享功能命令
	public static final byte SS_QUARY_SHARED_ACK = (byte) 0x4d; // 查询共享功能命令ACK
	public static final byte SS_SET_SHARED = (byte) 0x4e; // 设置共享功能命令
	public static final byte SS_SET_SHARED_ACK = (byte) 0x4f; // 设置共享功能命令ACK

	public static final byte SS_QUARY_DEVICE_TYPE = (byte) 0x56; // 查询设备类型命令
	public static final byte SS_QUARY_DEVICE_TYPE_ACK = (byte) 0x57; // 查询设备类型命令ACK
	public static final byte SS_SET_DEVICE_USE = (byte) 0x58; // 设置设备使用状态命令
	public static final byte SS_SET_DEVICE_USE_ACK = (byte) 0x59; // 设置设备使用状态命令ACK
	
	public static final byte SS_SET_LEDOPEN = (byte) 0x30; // 设置LED点亮命令
	public static final byte SS_SET_LED_ACK = (byte) 0x32; // 设置LED点亮或熄灭命令ACK
	public static final byte SS_SET_LEDCLOSE = (byte) 0x31; // 设置LED熄灭命令
	public static final byte SS_SET_SMARTOPEN = (byte) 0x33; // 设置开机启动点亮LED命令

	public static final byte SS_SET_SMARTCLOSE = (byte) 0x34; // 设置开机启动熄灭LED命令
	public static final byte SS_SET_SMART_ACK = (byte) 0x35; // 设置开机启动点亮或熄灭LEDACK

	public static final byte SS_SET_TEMPLIMIT = (byte) 0x28; // 设置温度上限命令
	public static final byte SS_SET_TEMPLIMIT_ACK = (byte) 0x29; // 设置温度上限命令ACK
	public static final byte SS_SET_STEP = (byte) 0x36; // 设置档位命令
	public static final byte SS_SET_STEP_ACK = (byte) 0x37; // 设置档位命令ACK	
//**************************************************************************************************************	
	public static final byte SS_QUARY_VER = (byte) 0x1C; // 查询版本命令
	public static final byte SS_QUARY_VER_ACK = (byte) 0x1D; // 查询版本命令ACK
	public static final byte SS_QUARY_TEMP = (byte) 0x26; // 查询温度命令
	public static final byte SS_QUARY_TEMP_ACK = (byte) 0x27; // 查询温度命令ACK
	public static final byte SS_SET_TIME = (byte) 0x40; // 同步时间命令
	public static final byte SS_SET_TIME_ACK = (byte) 0x41; // 同步时间命令ACK
	public static final byte SS_QUARY_STATE = (byte) 0x00; // 查询状态命令
	public static final byte SS_QUARY_STATE_ACK = (byte) 0x01; // 查询状态命令ACK
	public static final byte SS_OPERATE_OPEN = (byte) 0x20; // 打开取暖器，包上电
	public static final byte SS_OPERATE_CLOSE = (byte) 0x21; // 关闭取暖器，包断电
	/**
	 * mWarmCmdMap does not use this value; the open and close commands are paired with
	 * SS_QUARY_STATE_ACK instead.
	 */
	public static final byte SS_OPERATE_ACK = (byte) 0x23; // 打开或关闭取暖器命令ACK
	public static final byte SS_ENABLE_TASK = (byte) 0x46; // 使能定时命令
	public static final byte SS_ENABLE_TASK_ACK = (byte) 0x47; // 使能定时命令ACK
	public static final byte SS_SET_DINGSHI = (byte) 0x53; // 设置定时命令
	public static final byte SS_SET_DINGSHI_ACK = (byte) 0x3B; // 设置定时命令ACK
	public static final byte SS_SET_CYCLE = (byte) 0x3C; // 设置循环命令
	public static final byte SS_SET_CYCLE_ACK = (byte) 0x3D; // 设置循环命令ACK
	public static final byte SS_SET_DAOJISHI = (byte) 0x52; // 设置倒计时命令
	public static final byte SS_SET_DAOJISHI_ACK = (byte) 0x39; // 设置倒计时命令ACK
	public static final byte SS_SET_ALL_TASK = (byte) 0x54; // 同步所有任务命令（定时、循环、倒计时）
	public static final byte SS_SET_ALL_TASK_ACK = (byte) 0x43; // 同步所有任务命令ACK（定时、循环、倒计时）
	// 通用
	public static final byte SS_QUARY_DINGSHI = (byte) 0x44; // 查询定时命令
	public static final byte SS_QUARY_DINGSHI_ACK = (byte) 0x55; // 查询定时命令ACK
	/**
	 * Same value as SS_SET_SMARTCLOSE (0x34), and its ACK 0x35 equals SS_SET_SMART_ACK, so both
	 * commands end up in one identical map entry.
	 */
	public static final byte SS_QUARY_CYCLE = (byte) 0x34; // 查询循环命令
	public static final byte SS_QUARY_CYCLE_ACK = (byte) 0x35; // 查询循环命令ACK
	/**
	 * Same value as SS_SET_LEDOPEN (0x30); in mWarmCmdMap the later SS_SET_LEDOPEN put wins, so
	 * 0x30 maps to SS_SET_LED_ACK, not 0x50.
	 */
	public static final byte SS_QUARY_DAOJISHI = (byte) 0x30; // 查询倒计时命令
	public static final byte SS_QUARY_DAOJISHI_ACK = (byte) 0x50; // 查询倒计时命令ACK
	// 定时循环共用
	public static final byte SS_QUARY_ALL_TASK = (byte) 0x44; // 查询所有任务命令（定时、循环、倒计时）
	/**
	 * These repeat SS_QUARY_DINGSHI's 0x44 and 0x55, so the all-task and timer queries emit the
	 * same function byte and expect the same reply byte.
	 */
	public static final byte SS_QUARY_ALL_TASK_ACK = (byte) 0x55; // 查询所有任务命令ACK（定时、循环、倒计时）
	public static final byte SS_PWD_ERROR_ACK = (byte) 0x19; // 密码错误ACK命令
	public static final byte SS_DEVICE_USED = (byte) 0x1B; // 设备使用命令

	public static final byte SS_SET_PWD = (byte) 0x5C; // 设置密码命令
	public static final byte SS_SET_PWD_ACK = (byte) 0x5D; // 设置密码命令ACK
	public static final byte SS_SET_NAME = (byte) 0x4A; // 设置命名
	public static final byte SS_SET_NAME_ACK = (byte) 0x4B; // 设置命名ACK
	public static final byte SS_QUARY_NAME = (byte) 0x02; // 查询命名
	public static final byte SS_QUARY_NAME_ACK = (byte) 0x03; // 查询命名ACK
	
	// 命令字与对应ACK的映射
	public static Map<Byte, Byte> mWarmCmdMap = new HashMap<Byte, Byte>();

	/**
	 * Runs on every construction; repeated puts rewrite the same pairs, so extra instances change
	 * nothing, but before the first instance exists the static map is empty.
	 */
	public SmartWarmCommand() {
		mWarmCmdMap.put(SS_QUARY_STATE, SS_QUARY_STATE_ACK);
		mWarmCmdMap.put(SS_OPERATE_OPEN, SS_QUARY_STATE_ACK);
		mWarmCmdMap.put(SS_OPERATE_CLOSE, SS_QUARY_STATE_ACK);
		
		 mWarmCmdMap.put(SS_QUARY_VER, SS_QUARY_VER_ACK);
		 mWarmCmdMap.put(SS_SET_TIME, SS_SET_TIME_ACK);
		 mWarmCmdMap.put(BROADCAST_FIND, BROADCAST_FIND_ACK);
		 mWarmCmdMap.put(SS_SET_NAME, SS_SET_NAME_ACK);
		 mWarmCmdMap.put(SS_SET_PWD, SS_SET_PWD_ACK);	
		 mWarmCmdMap.put(SS_QUARY_SHARED, SS_QUARY_SHARED_ACK);
		 mWarmCmdMap.put(SS_SET_SHARED, SS_SET_SHARED_ACK);	
		 
		 mWarmCmdMap.put(SS_QUARY_DEVICE_TYPE, SS_QUARY_DEVICE_TYPE_ACK);
		 mWarmCmdMap.put(SS_SET_DEVICE_USE, SS_SET_DEVICE_USE_ACK);	
		 mWarmCmdMap.put(SS_QUARY_DAOJISHI, SS_QUARY_DAOJISHI_ACK);
		 mWarmCmdMap.put(SS_QUARY_DINGSHI, SS_QUARY_DINGSHI_ACK);
		 mWarmCmdMap.put(SS_QUARY_CYCLE, SS_QUARY_CYCLE_ACK);
		 mWarmCmdMap.put(SS_SET_DAOJISHI, SS_SET_DAOJISHI_ACK);
		 mWarmCmdMap.put(SS_SET_DINGSHI, SS_SET_DINGSHI_ACK);
		 mWarmCmdMap.put(SS_SET_CYCLE, SS_SET_CYCLE_ACK);
		 mWarmCmdMap.put(SS_QUARY_ALL_TASK, SS_QUARY_ALL_TASK_ACK);
		 mWarmCmdMap.put(SS_ENABLE_TASK, SS_ENABLE_TASK_ACK);
		 mWarmCmdMap.put(SS_SET_ALL_TASK, SS_SET_ALL_TASK_ACK);
		 mWarmCmdMap.put(SS_QUARY_NAME, SS_QUARY_NAME_ACK);
		 
		 mWarmCmdMap.put(SS_QUARY_TEMP, SS_QUARY_TEMP_ACK);
		 mWarmCmdMap.put(SS_SET_TEMPLIMIT, SS_SET_TEMPLIMIT_ACK);
		 // Replaces the 0x30 entry put earlier for SS_QUARY_DAOJISHI, because both constants share
		 // that byte.
		 mWarmCmdMap.put(SS_SET_LEDOPEN, SS_SET_LED_ACK);
		 mWarmCmdMap.put(SS_SET_LEDCLOSE, SS_SET_LED_ACK);
		 mWarmCmdMap.put(SS_SET_SMARTOPEN, SS_SET_SMART_ACK);
		 mWarmCmdMap.put(SS_SET_SMARTCLOSE, SS_SET_SMART_ACK);
		 mWarmCmdMap.put(SS_SET_STEP, SS_SET_STEP_ACK);
	}

	/**
	 * The frame has PACKETMINLEN + payload bytes. A null data gives an empty payload, which yields
	 * the 9-byte minimum frame used by discovery.
	 */
	private UDPData makeCmd(SmartDeviceBean sdb, byte funId, byte[] data,
			NetType netType, NetCallBack ncb) {
		int dataLen = data == null ? 0 : data.length;
		byte[] cmdbuffer = new byte[PACKETMINLEN + dataLen];
		int pos = 0;
		cmdbuffer[pos++] = HEAD;
		cmdbuffer[pos++] = HEAD;
		UDPData udpData = new UDPData();
		cmdbuffer[pos++] = FunSmartWarm;
		// The length field counts the payload plus the function byte. checkData reads it low byte
		// first as data[3] + data[4]*256, so a 19-byte payload gives 20.
		cmdbuffer[pos++] = MyTools.getByte2(dataLen + 1)[0]; // 加 功能号 1
		cmdbuffer[pos++] = MyTools.getByte2(dataLen + 1)[1];
		// A null netType makes this enum switch throw NullPointerException.
		switch (netType) {
		case LOCAL:
			cmdbuffer[pos++] = funId;
			break;
		case GLOBAL:
			// Discovery keeps its plain function byte even in remote mode, so the device sees 0x48
			// either way.
			if (BROADCAST_FIND == funId) {
				cmdbuffer[pos++] = (byte) funId;
			} else {
				cmdbuffer[pos++] = (byte) (funId | GLOABL_FLAG);
			}
			break;
		}
		for (int i = 0; i < dataLen; i++) {
			cmdbuffer[pos++] = data[i];
		}
		cmdbuffer[pos++] = CHECKBIT;
		cmdbuffer[pos++] = END;
		cmdbuffer[pos++] = END;
		// mFunId holds the unflagged funId even when the byte sent on the wire carries
		// GLOABL_FLAG.
		udpData.mFunId = funId;
		udpData.mSendData = cmdbuffer;
		udpData.mSmartDevice = sdb;
		udpData.mNetCallBack = ncb;
		return udpData;
	}
	
    /**
     * Layout is [phoneMac.length][phoneMac][plugMac.length][plugMac][pwd length][pwd]. Two 6-byte
     * MACs and password "1234" give 1+6+1+6+1+4 = 19 bytes. Returns null if either MAC is null; a
     * null password is sent as length zero.
     */
    private byte[] getSmartSocketCmd(byte[] phoneMac, byte[] plugMac,
            String plugPwd) {
        int pos = 0;
        if (phoneMac == null || plugMac == null) {
            return null;
        }
        if (plugPwd == null) {
            plugPwd = "";
        }
        byte[] cmdbuffer = new byte[1 + phoneMac.length + 1 + plugMac.length
                + 1 + plugPwd.length()];
        cmdbuffer[pos++] = (byte) phoneMac.length; // MAC地址长度
        for (int i = 0; i < phoneMac.length; i++) {
            cmdbuffer[pos++] = phoneMac[i]; // 操作APP的MAC地址
        }
            System.out.println("手机MAC:" + Arrays.toString(phoneMac));
        cmdbuffer[pos++] = (byte) plugMac.length;
        for (int i = 0; i < plugMac.length; i++) {
            cmdbuffer[pos++] = plugMac[i];// 操作的取暖器MAC
        }
            System.out.println("取暖器MAC:" + Arrays.toString(plugMac));
        // Each length prefix is narrowed to one byte, so lengths above 255 wrap.
        cmdbuffer[pos++] = (byte) plugPwd.length();
        for (int i = 0; i < plugPwd.length(); i++) {
            // Each char keeps only its low 8 bits, so only single-byte characters arrive
            // unchanged.
            cmdbuffer[pos++] = (byte) plugPwd.charAt(i);// 取暖器密码-Ascll码
        }

        return cmdbuffer;
    }
    /**
     * Time block from the phone's local clock: count byte 0x07, then the year in two bytes via
     * getByte2, then month, day, hour, minute and second.
     */
    private byte[] getPhoneTime() {
        byte[] cmdbuffer;
        int pos = 0;
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so January is sent as 1.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        int currentSecond = calendar.get(Calendar.SECOND);

        // len 1 + year 2 + month 1 + day 1 + hour 1 + min 1 + sec 1
        cmdbuffer = new byte[8];

        cmdbuffer[pos++] = 0x07;
        cmdbuffer[pos++] = MyTools.getByte2(currentYear)[0];
        cmdbuffer[pos++] = MyTools.getByte2(currentYear)[1];
        cmdbuffer[pos++] = (byte) currentMonth;
        cmdbuffer[pos++] = (byte) currentDay;
        cmdbuffer[pos++] = (byte) currentHour;
        cmdbuffer[pos++] = (byte) currentMinute;
        cmdbuffer[pos++] = (byte) currentSecond;
        return cmdbuffer;
    }
    
    //设置循环
    public UDPData getSetSSCycle(SmartDeviceBean sdb,NetType netType,NetCallBack ncb){
		// Appends two zero bytes after the identity block. If a MAC is null, getSmartSocketCmd
		// returns null and data1.length throws NullPointerException, as in every builder that
		// concatenates.
		MyRecord.RecordInfo("获取设置循环命令",this);
		SmartWarm ss = (SmartWarm)sdb;
		byte[] data1 = this.getSmartSocketCmd(MyPhone.PhoneMac,ss.get_mac(),ss.getSmartdevice_pwd());
		byte[] data2 = new byte[2];
		byte[] cmdbuffer = new byte[data1.length+data2.length];
		
		for(int i = 0;i < data1.length;i++) {
			cmdbuffer[i] = data1[i];
		}
		for(int i = 0;i < data2.length;i++) {
			cmdbuffer[data1.length+i] = data2[i];
		}
		return makeCmd(ss,SS_SET_CYCLE,cmdbuffer,netType,ncb);
	}
    
    //点亮LED
    public UDPData getSetLedOn(SmartDeviceBean sdb,NetType netType,NetCallBack ncb){
		// Command bytes are 0x01 0x02. The leading 0x01 matches the count of bytes after it, as
		// 0x02 in setWarmTemp precedes two temperature bytes. getSetLedOff sends 0x01 0x01.
		SmartWarm ss = (SmartWarm)sdb;
		byte[] data1 = this.getSmartSocketCmd(MyPhone.PhoneMac,ss.get_mac(),ss.getSmartdevice_pwd());
		byte[] data2 = new byte[2];
		byte[] cmdbuffer = new byte[data1.length+data2.length];

		data2[0] = 0x01;
		data2[1] = 0x02;
		for(int i = 0;i < data1.length;i++) {
			cmdbuffer[i] = data1[i];
		}
		for(int i = 0;i < data2.length;i++) {
			cmdbuffer[data1.length+i] = data2[i];
		}
		return makeCmd(ss,SS_SET_LEDOPEN,cmdbuffer,netType,ncb);
	}
    //设置档位
    public UDPData getSetStep(SmartDeviceBean sdb,int step,NetType netType,NetCallBack ncb){
		// step is narrowed to a byte, so values outside 0..255 wrap; 256 is sent as 0.
		SmartWarm ss = (SmartWarm)sdb;
		byte[] data1 = this.getSmartSocketCmd(MyPhone.PhoneMac,ss.get_mac(),ss.getSmartdevice_pwd());
		byte[] data2 = new byte[2];
		byte[] cmdbuffer = new byte[data1.length+data2.length];

		data2[0] = 0x01;
		data2[1] = (byte) step;
		for(int i = 0;i < data1.length;i++) {
			cmdbuffer[i] = data1[i];
		}
		for(int i = 0;i < data2.length;i++) {
			cmdbuffer[data1.length+i] = data2[i];
		}
		return makeCmd(ss,SS_SET_STEP,cmdbuffer,netType,ncb);
	}
    //设置温度上限，温度按低字节在前写入
    public UDPData setWarmTemp(SmartDeviceBean sdb, int temp, NetType netType,
            NetCallBack ncb) {

        // The temperature goes low byte first after a count of 0x02. 300 (0x012C) gives 02 2C 01,
        // and -1 gives 02 FF FF, since only the low 16 bits are kept.
        SmartWarm ss = (SmartWarm) sdb;
        byte[] data1 = this.getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(),
                ss.getSmartdevice_pwd());

        byte[] data2 = new byte[3];
        byte[] cmdbuffer = new byte[data1.length + data2.length];
        data2[0] = 0x02;
        data2[1] = (byte) (temp & 0xff);
        data2[2] = (byte) ((temp >> 8) & 0xff);
        for (int i = 0; i < data1.length; i++) {
            cmdbuffer[i] = data1[i];
        }
        for (int i = 0; i < data2.length; i++) {
            cmdbuffer[data1.length + i] = data2[i];
        }
        return makeCmd(ss, SS_SET_TEMPLIMIT, cmdbuffer, netType, ncb);
    }
    
  //熄灭LED
    public UDPData getSetLedOff(SmartDeviceBean sdb,NetType netType,NetCallBack ncb){
		// Same layout as getSetLedOn with control byte 0x01 instead of 0x02, under
		// SS_SET_LEDCLOSE.
		SmartWarm ss = (SmartWarm)sdb;
		byte[] data1 = this.getSmartSocketCmd(MyPhone.PhoneMac,ss.get_mac(),ss.getSmartdevice_pwd());
		byte[] data2 = new byte[2];
		byte[] cmdbuffer = new byte[data1.length+data2.length];
		data2[0] = 0x01;
		data2[1] = 0x01;
		for(int i = 0;i < data1.length;i++) {
			cmdbuffer[i] = data1[i];
		}
		for(int i = 0;i < data2.length;i++) {
			cmdbuffer[data1.length+i] = data2[i];
		}
		return makeCmd(ss,SS_SET_LEDCLOSE,cmdbuffer,netType,ncb);
	}
  //开机启动点亮
    public UDPData getSetAutoOn(SmartDeviceBean sdb,NetType netType,NetCallBack ncb){
		// Control bytes equal getSetLedOn's; only the function byte SS_SET_SMARTOPEN differs.
		SmartWarm ss = (SmartWarm)sdb;
		byte[] data1 = this.getSmartSocketCmd(MyPhone.PhoneMac,ss.get_mac(),ss.getSmartdevice_pwd());
		byte[] data2 = new byte[2];
		byte[] cmdbuffer = new byte[data1.length+data2.length];
		data2[0] = 0x01;
		data2[1] = 0x02;// 控制标识
		for(int i = 0;i < data1.length;i++) {
			cmdbuffer[i] = data1[i];
		}
		for(int i = 0;i < data2.length;i++) {
			cmdbuffer[data1.length+i] = data2[i];
		}
		return makeCmd(ss,SS_SET_SMARTOPEN,cmdbuffer,netType,ncb);
	}
    //开机启动熄灭
    public UDPData getSetAutoOff(SmartDeviceBean sdb,NetType netType,NetCallBack ncb){
		// Mirrors getSetAutoOn with control byte 0x01 under SS_SET_SMARTCLOSE.
		SmartWarm ss = (SmartWarm)sdb;
		byte[] data1 = this.getSmartSocketCmd(MyPhone.PhoneMac,ss.get_mac(),ss.getSmartdevice_pwd());
		byte[] data2 = new byte[2];
		byte[] cmdbuffer = new byte[data1.length+data2.length];
		data2[0] = 0x01;
		data2[1] = 0x01;
		for(int i = 0;i < data1.length;i++) {
			cmdbuffer[i] = data1[i];
		}
		for(int i = 0;i < data2.length;i++) {
			cmdbuffer[data1.length+i] = data2[i];
		}
		return makeCmd(ss,SS_SET_SMARTCLOSE,cmdbuffer,netType,ncb);
	}
	
	//设置定时
	public UDPData getSetSSDingshi(SmartDeviceBean sdb,byte[] cmddata,NetType netType,NetCallBack ncb){
		// cmddata is appended unchanged with no length prefix added. It must be non-null and
		// already laid out as the device expects.
		MyRecord.RecordInfo("获取设置定时命令",this);
		
		SmartWarm ss = (SmartWarm)sdb;
		byte[] data1 = this.getSmartSocketCmd(MyPhone.PhoneMac,ss.get_mac(),ss.getSmartdevice_pwd());
		byte[] data2 = cmddata;
		byte[] cmdbuffer = new byte[data1.length+data2.length];
		
		for(int i = 0;i < data1.length;i++) {
			cmdbuffer[i] = data1[i];
		}
		for(int i = 0;i < data2.length;i++) {
			cmdbuffer[data1.length+i] = data2[i];
		}
		
		return makeCmd(ss,SS_SET_DINGSHI,cmdbuffer,netType,ncb);
	}
	
	/*获取设置取暖器时间命令*/
	public UDPData getSetSSTime(SmartDeviceBean sdb,NetType netType,NetCallBack ncb){
		MyRecord.RecordInfo("获取设置时间命令",this);
		
		// Unlike the other builders, this reads the MAC from the bean's string form through
		// MyTools.strMacToByte, so sdb need not be a SmartWarm.
		byte[] data1 = this.getSmartSocketCmd(MyPhone.PhoneMac,
				MyTools.strMacToByte(sdb.getSmartdevice_mac()),sdb.getSmartdevice_pwd());
		// The clock is read when the frame is built, so a frame sent later carries the build
		// moment.
		byte[] data2 = this.getPhoneTime();
		byte[] cmdbuffer = new byte[data1.length+data2.length];
		
		for(int i = 0;i < data1.length;i++) {
			cmdbuffer[i] = data1[i];
		}
		for(int i = 0;i < data2.length;i++) {
			cmdbuffer[data1.length+i] = data2[i];
		}
		
		return makeCmd(sdb,SS_SET_TIME,cmdbuffer,netType,ncb);
	}
	/*查询取暖器温度命令数据打包*/
	public UDPData getQuaryTempCmd(SmartDeviceBean sdb,NetType netType,
									   NetCallBack ncb) {
		// Query frames carry only the identity block. If getSmartSocketCmd returns null, makeCmd
		// still builds a frame with an empty payload rather than failing.
		MyRecord.RecordInfo("获取查询取暖器温度命令",this);
		SmartWarm sp =(SmartWarm) sdb;
		byte[] data = getSmartSocketCmd(MyPhone.PhoneMac,sp.get_mac(),sp.getSmartdevice_pwd());
		return makeCmd(sdb, SS_QUARY_TEMP, data, netType, ncb);
	}
	/*查询取暖器状态命令数据打包*/
	public UDPData getQuarySSStateCmd(SmartDeviceBean sdb,NetType netType,
			NetCallBack ncb) {
		// mWarmCmdMap pairs this query with SS_QUARY_STATE_ACK, the same reply it lists for the
		// open and close commands.
		MyRecord.RecordInfo("获取查询取暖器状态命令",this);
		SmartWarm sp =(SmartWarm) sdb;
		byte[] data = getSmartSocketCmd(MyPhone.PhoneMac,sp.get_mac(),sp.getSmartdevice_pwd());
		return makeCmd(sdb, SS_QUARY_STATE, data, netType, ncb);
	}
	
	/*打开取暖器命令数据打包*/
	public UDPData getOpenSSCmd(SmartDeviceBean sdb,NetType netType,
			NetCallBack ncb) {
		// Open and close frames differ only in the function byte, 0x20 versus 0x21.
		MyRecord.RecordInfo("获取打开取暖器命令",this);
		SmartWarm sp =(SmartWarm) sdb;
		byte[] data = getSmartSocketCmd(MyPhone.PhoneMac,sp.get_mac(),sp.getSmartdevice_pwd());
		return makeCmd(sdb, SS_OPERATE_OPEN, data, netType, ncb);
	}
	
	/*关闭取暖器命令数据打包*/
	public UDPData getCloseSSCmd(SmartDeviceBean sdb,NetType netType,
			NetCallBack ncb) {
		MyRecord.RecordInfo("获取关闭取暖器命令",this);
		SmartWarm sp =(SmartWarm) sdb;
		byte[] data = getSmartSocketCmd(MyPhone.PhoneMac,sp.get_mac(),sp.getSmartdevice_pwd());
		return makeCmd(sdb, SS_OPERATE_CLOSE, data, netType, ncb);
	}
	
	 /*设置取暖器倒计时命令数据打包*/
 	public UDPData getSetSSDaojishi(SmartDeviceBean sdb,int num,NetType netType,NetCallBack ncb){
		// num is narrowed to one byte, so 300 is sent as 44 (300 - 256).
		MyRecord.RecordInfo("获取设置插座倒计时命令",this);
		SmartWarm ss = (SmartWarm)sdb;
		byte[] data1 = this.getSmartSocketCmd(MyPhone.PhoneMac,ss.get_mac(),ss.getSmartdevice_pwd());
		byte[] data2 = {(byte) num};
		byte[] cmdbuffer = new byte[data1.length+data2.length];
		
		for(int i = 0;i < data1.length;i++) {
			cmdbuffer[i] = data1[i];
		}
		for(int i = 0;i < data2.length;i++) {
			cmdbuffer[data1.length+i] = data2[i];
		}
		
		return makeCmd(sdb,SS_SET_DAOJISHI,cmdbuffer,netType,ncb);
	}
	
	/*查询取暖器倒计时命令数据打包*/
	public UDPData getQuarySSDaojishiCmd(SmartDeviceBean sdb,NetType netType,
			NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询取暖器倒计时命令",this);
		SmartWarm sp =(SmartWarm) sdb;
		byte[] data = getSmartSocketCmd(MyPhone.PhoneMac,sp.get_mac(),sp.getSmartdevice_pwd());
		return makeCmd(sdb, SS_QUARY_DAOJISHI, data, netType, ncb);
	}
	
	/*查询取暖器定时命令数据打包*/
	public UDPData getQuarySSDingshiCmd(SmartDeviceBean sdb,NetType netType,
			NetCallBack ncb) {
		// Emits function byte 0x44, the same as getQuaryAllTaskCmd, so both methods produce
		// identical frames.
		MyRecord.RecordInfo("获取查询取暖器定时命令",this);
		SmartWarm sp =(SmartWarm) sdb;
		byte[] data = getSmartSocketCmd(MyPhone.PhoneMac,sp.get_mac(),sp.getSmartdevice_pwd());
		return makeCmd(sdb, SS_QUARY_DINGSHI, data, netType, ncb);
	}
	
	/*查询取暖器循环命令数据打包*/
	public UDPData getQuarySSCycleCmd(SmartDeviceBean sdb,NetType netType,
			NetCallBack ncb) {
		MyRecord.RecordInfo("获取查询取暖器循环命令",this);
		SmartWarm sp =(SmartWarm) sdb;
		 byte[] data = this.getSmartSocketCmd(MyPhone.PhoneMac,sp.get_mac(),sp.getSmartdevice_pwd());
		 return makeCmd(sdb, SS_QUARY_CYCLE, data, netType, ncb);
	}

	/*查询取暖器所有任务命令*/
	public UDPData getQuaryAllTaskCmd(SmartDeviceBean sdb,NetType netType,
			NetCallBack ncb){
		MyRecord.RecordInfo("获取查询取暖器所有任务命令",this);
		
		SmartWarm sp =(SmartWarm) sdb;
		
        byte[] data = this.getSmartSocketCmd(MyPhone.PhoneMac,sp.get_mac(),sp.getSmartdevice_pwd());
		return makeCmd(sdb, SS_QUARY_ALL_TASK, data, netType, ncb);
	}
	/*查询取暖器设备类型命令*/
	public UDPData getQuaryDeviceTypeCmd(SmartDeviceBean sdb,NetType netType,
			NetCallBack ncb){
		// Another identity-only query; its reply pairs with SS_QUARY_DEVICE_TYPE_ACK in
		// mWarmCmdMap.
		MyRecord.RecordInfo("获取查询设备类型命令",this);
		
		SmartWarm sp =(SmartWarm) sdb;
		
        byte[] data = this.getSmartSocketCmd(MyPhone.PhoneMac,sp.get_mac(),sp.getSmartdevice_pwd());
		return makeCmd(sdb, SS_QUARY_DEVICE_TYPE, data, netType, ncb);
	}
	/*查询取暖器共享命令*/
	public UDPData getQuarySharedCmd(SmartDeviceBean sdb,NetType netType,
			NetCallBack ncb){
		MyRecord.RecordInfo("获取查询共享命令",this);
		
		SmartWarm sp =(SmartWarm) sdb;
		
        byte[] data = this.getSmartSocketCmd(MyPhone.PhoneMac,sp.get_mac(),sp.getSmartdevice_pwd());
		return makeCmd(sdb, SS_QUARY_SHARED, data, netType, ncb);
	}

	/*设置取暖器共享命令*/
	public UDPData getSetSharedCmd(SmartDeviceBean sdb,NetType netType,
			NetCallBack ncb,boolean isOn){
		// Payload is the identity block plus the two bytes from getSetSharedCmd(boolean): 0x01,
		// then 0x01 for on or 0x00 for off.
		MyRecord.RecordInfo("获取设置共享命令",this);

		SmartWarm ss = (SmartWarm) sdb;

		byte[] data1 = this.getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(),
				ss.getSmartdevice_pwd());
		Log.d("vendorapp", "devlog getSetSharedCmd");
		byte[] data2 = this.getSetSharedCmd(isOn);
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
	 * Uses no device, payload or callback and fixed LOCAL mode, giving the 9-byte minimum frame
	 * with function byte BROADCAST_FIND.
	 */
	public UDPData getBroadcastFindCmd() {
		MyRecord.RecordDebug("获取广播查找取暖器命令",this);
		
		return makeCmd(null, BROADCAST_FIND, null, NetType.LOCAL,null);
	}
	
	/**
	 * 分析收到的数据帧，包括了分析功能类型
	 * @param recvData 接收到的UDP数据帧
	 * @param netType 本次通信的网络模式，远程模式下功能号带有最高位标识
	 * @return 解析后的数据，校验失败返回null
	 */
	public UDPData analysisRecvData(UDPData recvData,NetType netType) {
		// mRecvData must hold a byte[]. A null one fails checkData, and the method then returns
		// null.
		byte[] recv = (byte[]) recvData.mRecvData;
		UDPData data = null;
		Log.d("devlog", "analysisRecvData");
		// The extra length check ensures index ACK_MAC_POS_E exists before the MAC slice is read.
		if(checkData(recv) && recv.length > ACK_MAC_POS_E) {
			data = new UDPData();
			// The function byte sits at offset 5, after the two head bytes, the type byte and the
			// two length bytes.
			byte fun = recv[5];
			// 远程模式下去掉功能号的最高位标识
						switch (netType) {
						case GLOBAL:
							// In remote mode the flag bit is cleared, so 0x81 becomes 0x01
							// (SS_QUARY_STATE_ACK); LOCAL frames keep the byte as received.
							if (0 != (fun & GLOABL_FLAG)) {
								fun = (byte) (fun & 0x7F);
							}
							break;
						default:
							break;
						}
			SmartWarm tmp = new SmartWarm();
			tmp.set_mac(MyTools.getPartData(recv, ACK_MAC_POS_S,
					ACK_MAC_POS_E));
			SmartDeviceBean sdb = new SmartDeviceBean();
			byte deviceType = recv[2];
			// checkData has already required data[2] == 0x0A, so this case always matches here.
			switch(deviceType) {
			case FunSmartWarm:
				sdb.setSmartType(SmartDeviceBean.SmartDeviceType.WARM);
				break;
			}
			sdb.setSmartdevice_mac(tmp.getMacStr());
			// The result is a fresh UDPData; the raw bytes and source IP are carried over from the
			// received object by reference.
			sdb.setSmartdevice_ip(recvData.mSrcIp);
			data.mSmartDevice = sdb;
			data.mFunId = fun;
			data.mRecvData = recvData.mRecvData;
			data.mSrcIp = recvData.mSrcIp;
		}
		return data;

	}
	
	/**
	 * 对取暖器广播查找返回的数据帧进行分析并使用以下数据构造 UDPData 对象
	 * 设备MAC地址
	 * 设备名称
	 * 设备密码
	 * 设备SSID
	 */
	public  UDPData analysisBroadcastFindACK(byte[] data) {
		// Does not run checkData: any array of at least 13 bytes is accepted, and the function id
		// is set to BROADCAST_FIND_ACK without reading offset 5.
		MyRecord.RecordDebug("分析广播查找取暖器返回",this);
		SmartDeviceBean sdb;
		SmartWarm tmp = new SmartWarm();
		UDPData udpData = null;
		if(data == null || data.length < ACK_MAC_POS_E + 1) {
			return null;
		}else {
			tmp.set_mac(MyTools.getPartData(data, ACK_MAC_POS_S, ACK_MAC_POS_E));
			// The bytes after the MAC, up to index data.length - 1, go to setNamePwdSsid. The
			// name, password and SSID are then read back from the same SmartWarm.
			tmp.setNamePwdSsid(MyTools.getPartData(data, ACK_MAC_POS_E+1, data.length-1));
			udpData = new UDPData();
			udpData.mFunId = BROADCAST_FIND_ACK;
			byte deviceType = data[2];
			sdb = new SmartDeviceBean();
			sdb.setSmartdevice_mac(tmp.getMacStr());
			sdb.setSmartdevice_name(tmp.getSmartdevice_name());
			// Every discovered device gets find flag 1 and an empty icon string.
			sdb.setSmartdevice_find(1);
			sdb.setSmartdevice_pwd(tmp.getSmartdevice_pwd());
			sdb.setSmartdevice_icon("");
			sdb.setSmartdevice_ssid(tmp.getSmartdevice_ssid());
			// No frame check ran here, so a type byte other than 0x0A leaves the bean's type at
			// whatever the bean starts with.
			switch(deviceType) {
			case FunSmartWarm:
				sdb.setSmartType(SmartDeviceBean.SmartDeviceType.WARM);
				break;
			}
			udpData.mSmartDevice = sdb;
		}
		return udpData;
	}

	// 检查数据的合法性
	private boolean checkData(byte[] data) {
		// Checks the minimum length, both head bytes, device type 0x0A, both end bytes and the
		// length field, logging each failure. The check byte is not verified.
		boolean retValue = true;
		if(data == null || data.length < PACKETMINLEN) {
			MyRecord.RecordError("长度不对",this);
			return false;
		}
		int len = data.length;
		if(HEAD != data[0] || HEAD != data[1] || data[2] !=(byte)0x0A ||
		   END != data[len-1] || END != data[len-2]) {
			MyRecord.RecordError("帧封装不对",this);
			retValue = false;
		}else {
			// The length field must equal the frame length minus 8, i.e. payload plus function
			// byte. A 28-byte frame needs 20, read as data[3] + data[4]*256, for example 0x14
			// 0x00.
			if(len-PACKETMINLEN+1 != ((data[3] & 0xFF)+(data[4] & 0xFF)*256)) { //查看长度校验是否正确
				MyRecord.RecordError("长度不对",this);
				retValue = false;
			}
		}
		return retValue;
	}
	
	/*设置取暖器共享命令数据打包*/
	public byte[] getSetSharedCmd(boolean isOn) {
		// Two bytes: count 0x01, then the state, 0x01 for on and 0x00 for off.
		byte cmdbuffer[] = new byte[2];
		int pos = 0;

		cmdbuffer[pos++] = 0x01;
		cmdbuffer[pos++] = (byte) (isOn ? 0x01 : 0x00);

		return cmdbuffer;
	}
	
	/*设置取暖器名称命令数据打包*/
	public byte[] getSetNameCmd(String name) {
		// Encodes the name in GB2312 with a one-byte length prefix, so two Chinese characters give
		// four bytes and prefix 4. Returns null only if GB2312 is unsupported; a null name throws
		// NullPointerException, and more than 255 bytes wraps the prefix.
		byte[] cmdbuffer = null;
		byte[] data = null;
		int pos = 0;
		try {
			data = name.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (data == null) {
			return null;
		}
		int len = data.length;
		cmdbuffer = new byte[len + 1];

		MyRecord.RecordInfo("修改名称:" + name, this);
		MyRecord.RecordInfo("名称长度:" + len, this);
		MyRecord.RecordInfo("名称数组:" + Arrays.toString(data), this);

		cmdbuffer[pos++] = (byte) len;

		for (int i = 0; i < len; i++) {
			cmdbuffer[pos++] = data[i];
		}
		return cmdbuffer;
	}
}
