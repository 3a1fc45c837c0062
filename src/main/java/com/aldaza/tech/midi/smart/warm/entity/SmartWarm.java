/*
 * Models one networked device on top of SmartDeviceBean. It keeps the MAC as bytes and as a
 * string, the online flag, the operate state, the auto and LED flags, the temperature, a step
 * value, a countdown bucket and a program task. Most of this state is filled by decoding raw
 * frames. setOnlineSate reads a bit field at byte 14 plus the temperature, step and timestamp
 * bytes; setmPowerState, setmAuto and setmLed read single bytes; setNamePwdSsid parses
 * length-prefixed fields. getOnOff and isOn derive the displayed on/off state from the operate
 * state and the online flag.
 */
package com.aldaza.tech.midi.smart.warm.entity;

import android.util.Log;

import cn.l15.smart_home_library.db.SmartDeviceBean;

import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class SmartWarm extends SmartDeviceBean implements Serializable {

	private static final long serialVersionUID = 3690130640119132301L;
	
	/**
	 * A bucket from 0 to 5, set by setOnlineSate from the countdown seconds in the status frame.
	 */
	private int mDaojishi;
	/**
	 * Six bytes; set_mac and setMacStr keep this and smartdevice_mac in step. set_mac stores the
	 * caller's array itself.
	 */
	private byte[] mMac;
	private boolean mOnline;
	private boolean mAuto;
	private boolean mLedOpen;
	private int mTemp;
	private int mTempLimit;
	private int mStep;
	private SSOperateState mOperateState;
	private WarmProgramTask mWarmProgramTask;
	private TaskType mTaskType;
	
	public int getmTempLimit() {
		return mTempLimit;
	}

	public int getmTemp() {
		return mTemp;
	}
	
	public boolean getmAuto() {
		return mAuto;
	}
	
	/**
	 * Reads byte 14 only if the frame is longer than 14 bytes; a shorter frame leaves mAuto as it
	 * was. setmLed follows the same layout for mLedOpen.
	 */
	public void setmAuto(byte[] val) {
		if (val.length > 14) {
			if(val[14] == 1)
			{
				mAuto = true;
			}else {
				mAuto = false;
			}
		}
		Log.d("sunke", "setmAuto " + mAuto);
	}
	
	public void setmLed(byte[] val) {
		Log.d("sunke", "setmLed ");
		if (val.length > 14) {
			if(val[14] == 1)
			{
				mLedOpen = true;
			}else {
				mLedOpen = false;
			}
		}
		Log.d("sunke", "setmLed " + mLedOpen);
	}

	public int getmStep() {
		return mStep;
	}
	
	public int setmStep(int step) {
		this.mStep = step;
		return mStep;
	}
	
	public int getmDaojishi() {
		return mDaojishi;
	}
	
	public int setmDaojishi(int daojishi) {
		this.mDaojishi = daojishi;
		return mDaojishi;
	}
	
	public boolean getmLedOpen() {
		return mLedOpen;
	}
	
	/**
	 * Starts at temperature 20, limit 25, closed and offline (offline comes from init). mTaskType
	 * stays null until it is set or getmTaskType sees an enabled program task.
	 */
	public SmartWarm() {
		super();
		init();
		mTemp = 20;
		mTempLimit = 25;
		mAuto = false;
		mStep = 0;
		mDaojishi = 0;
		mOperateState = SSOperateState.CLOSE;
		mWarmProgramTask = new WarmProgramTask();
	}

	/**
	 * Requires old's MAC to hold at least 6 bytes. Temperature, auto, LED, step and online are not
	 * copied, so they keep the Java defaults (mTemp is 0 here, not 20). Calling old.getmTaskType
	 * may itself switch old to PROGRAM_TASK.
	 */
	public SmartWarm(SmartWarm old) {
		super();
		init();
		for (int i = 0; i < 6; i++)
			mMac[i] = old.get_mac()[i];
		smartdevice_name = old.getSmartdevice_name();
		smartdevice_find = old.getSmartdevice_find();
		smartdevice_mac = old.getSmartdevice_mac();
		smartdevice_icon = old.getSmartdevice_icon();
		smartdevice_ip = old.getSmartdevice_ip();
		smartdevice_pwd = old.getSmartdevice_pwd();
		smartdevice_type = old.getSmartdevice_type();
		smartdevice_ssid = old.getSmartdevice_ssid();
		mTaskType = old.getmTaskType();
		mOperateState = SSOperateState.CLOSE;
		
		mWarmProgramTask = new WarmProgramTask(old.getmWarmProgramTask()); 
	}
	
	/**
	 * The three OPEN states give "ON" and all other states give "OFF".
	 */
	public String getOnOff() {
		String mOnOff = "";
		switch (mOperateState) {
		case NONE:
			mOnOff = "OFF";
			break;
		case ERROR_LEAKAGE:
			mOnOff = "OFF";
			break;
		case OPEN:
			mOnOff = "ON";
			break;
		case OPEN_LEAKAGE:
			mOnOff = "ON";
			break;
		case OPEN_NOT_WORK:
			mOnOff = "ON";
			break;
		case CLOSE:
			mOnOff = "OFF";
			break;
		case CLOSE_ERROR:
			mOnOff = "OFF";
			break;
		}
		// Offline overrides the state: the result is "", so isOn is false whenever the device is
		// offline.
		if (!isOnline())
			mOnOff = "";
		return mOnOff;
	}
		
	public boolean isOn(){
		return this.getOnOff().equals("ON");
    }
	
	private void init() {
		mMac = new byte[6];
		mOnline = false;
		mWarmProgramTask = new WarmProgramTask();
	}
	
	public void setMacStr(String mac)
	{
		this.smartdevice_mac = mac;
		this.mMac = MyTools.strMacToByte(this.smartdevice_mac);
	}
	
	public boolean isOnline() {
		return mOnline;
	}

	
	public void setmOnline(boolean mOnline) {
		this.mOnline = mOnline;
	}

	public void setOpenClose(boolean mopenclose) {
		if (mopenclose == false) {
			this.mOperateState = SSOperateState.CLOSE;
		}else {
			this.mOperateState = SSOperateState.OPEN;
		}
	}
	
	public byte[] getMac() {
		return mMac;
	}

	public String get_workStateStr() {
		return workStateToString();
	}
	
	 private String workStateToString() {
            if (mOnline) {
                  return "在线";
            } else {
                  return "不在线";
            }
      }
	 
	 /**
	  * This getter has a side effect: an enabled program task forces PROGRAM_TASK. A disabled task
	  * leaves the previous value and never resets it to NONE.
	  */
	 public TaskType getmTaskType() {
		if (this.mWarmProgramTask.ismEnabled()) {
			this.mTaskType = TaskType.PROGRAM_TASK;
		}
		return mTaskType;
	}

	public void set_mac(byte[] data)
	{
		this.mMac = data;
		this.smartdevice_mac = MyTools.byteMacToString(mMac);
	}
	
	public String getMacStr()
    {
    	return this.smartdevice_mac;
    }
	
	/**
	 * 设置状态
	 * 
	 * @param oldData
	 */
	public void setmPowerState(byte[] oldData) {
		// The slice starts at frame index 13, so data[1] is the frame's byte 14. Its value is
		// compared with the enum ordinals: 2, 3 and 4 (OPEN, OPEN_LEAKAGE, OPEN_NOT_WORK) become
		// OPEN, and every other value becomes CLOSE. Reordering SSOperateState would change this
		// mapping.
		byte[] data = MyTools.getPartData(oldData, 13, oldData.length - 1);
		byte val = data[1];
		Log.d("sunke", "val===" + val);
		if (val == SSOperateState.OPEN.ordinal()) {
			MyRecord.RecordInfo("返回为打开状态", this);
			this.mOperateState = SSOperateState.OPEN;
		} else if(val == SSOperateState.OPEN_LEAKAGE.ordinal()) {
			this.mOperateState = SSOperateState.OPEN;
			MyRecord.RecordInfo("返回为打开状态", this);
		}else if(val == SSOperateState.OPEN_NOT_WORK.ordinal()) {
			this.mOperateState = SSOperateState.OPEN;
			MyRecord.RecordInfo("返回为打开状态", this);
		} else if (val == SSOperateState.CLOSE.ordinal()) {
			MyRecord.RecordInfo("返回为关闭状态", this);
			this.mOperateState = SSOperateState.CLOSE;
		}else if(val == SSOperateState.CLOSE_ERROR.ordinal()) {
			this.mOperateState = SSOperateState.CLOSE;
			MyRecord.RecordInfo("返回为关闭状态", this);
		}else {
			this.mOperateState = SSOperateState.CLOSE;
			MyRecord.RecordInfo("返回为关闭状态", this);
		}
	}
	
	/**
	 * The status byte is read only when the frame is longer than 16 bytes; otherwise result stays
	 * 0, giving offline, closed, manual and LED off. Bit 0 is online, bit 1 open, bit 2 LED and
	 * bit 3 auto; for example 0x0B (1011) means online, open, LED off, auto on.
	 */
	public void setOnlineSate(byte[] val) {
		Log.i("sunke", "setOnlineState" +val.length);
		byte result = 0x00;
		if(val.length>16){
			result = val[14];
		}
		if((result & 0x01) ==1){
			this.mOnline =true;
		}else{
			this.mOnline = false;
		}
		if(((result >> 1) & 0x01) ==1){
			this.mOperateState = SSOperateState.OPEN;
		}else{
			this.mOperateState = SSOperateState.CLOSE;
		}
		if(((result >> 3) & 0x01) ==1){
			this.mAuto = true;
		}else{
			this.mAuto = false;
		}
		if(((result >> 2) & 0x01) ==1){
			this.mLedOpen = true;
		}else{
			this.mLedOpen = false;
		}
		if (val.length > 19) {
			
			byte data1 = val[18];
			byte data2 = val[17];
			// Little-endian: val[17] is the unsigned low byte and val[18] the signed high byte, so
			// 0x19 and 0x00 give 25, and a high byte of 0xFF gives a negative value.
			this.mTemp = (data2 & 0xFF) | (data1 << 8) ;
		}
		if (val.length > 21) {
			byte data3 = val[19];
			// Stored as a signed byte, so raw values from 0x80 to 0xFF become negative.
			this.mStep = data3;
		}
		
		if (val.length > 25) {
			byte data5 = val[21];
			byte data6 = val[22];
			byte data7 = val[23];
			byte data8 = val[24];
			// Big-endian over bytes 21 to 24, read as seconds; the division gives whole hours.
			int mtimestamp =  (data5 << 24) | (data6 << 16) | (data7 << 8) | (data8 & 0xFF);
			int mtimeseek = mtimestamp/3600;
			// 0 seconds gives 0, 1 to 3599 gives 1, 1 hour gives 2, 2 to 3 hours give 3, 4 to 5
			// give 4, 6 to 7 give 5. For example 9000 / 3600 = 2, so the bucket is 3. Eight or
			// more hours, or a negative quotient, leave mDaojishi unchanged.
			switch (mtimeseek) {
			case 0:
				if (mtimestamp > 0) {
					mDaojishi = 1;
				}else {
					mDaojishi = 0;
				}
				break;
			case 1:
				mDaojishi = 2;
				break;
			case 2:
			case 3:
				mDaojishi = 3;
				break;
			case 4:
			case 5:
				mDaojishi = 4;
				break;
			case 6:
			case 7:
				mDaojishi = 5;
				break;

			default:
				break;
			}
			
		
		}
		
	}

	public byte[] get_mac() {
		return this.mMac;
	}



	/**
	 * Layout: [pwdLen][pwd][nameLen][name in GB2312][ssidLen][ssid]. pwdLen must be 6 or 0,
	 * otherwise the method returns with nothing changed. The length check only guarantees the
	 * first two bytes, so the caller must supply every byte the length fields declare.
	 */
	public void setNamePwdSsid(byte[] data) {
		if (data != null && data.length >= 2) {
			int pos = 0;
			
			int pwd_len = data[pos++];
			if (pwd_len == 6) {
				this.smartdevice_pwd = new String(
						MyTools.getPartData(data, pos, pos + pwd_len - 1));
				pos += pwd_len;
			}else if(pwd_len ==0) {
				this.smartdevice_pwd = "";
			}else {
				return ;
			}
			
			int name_len = data[pos++];
			if (name_len > 0) {
				try {
					this.smartdevice_name = new String(
							MyTools.getPartData(data, pos, pos + name_len - 1),
							"GB2312");
					pos += name_len;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else {
				this.smartdevice_name = "";
			}

			int ssid_len = data[pos++];
			if (ssid_len > 0) {
				this.smartdevice_ssid = new String(
						MyTools.getPartData(data, pos, pos + ssid_len - 1));
			}else {
				this.smartdevice_ssid = "";
			}
		}
	}

	/**
	 * set_mac writes the enclosing device's MAC bytes and string, not fields of its own.
	 */
	public class WarmParams {
		public int mPm2_5 = 0;
		public int mJiaQuan = 0;
		public int mVoc = 0;
		public float mTmp = 0;
		public int mWater = 0;
		public int mVol = 0;
		public int mLevel = 1;

		public void set_mac(byte[] mac)
		{
			SmartWarm.this.mMac = mac;
			SmartWarm.this.smartdevice_mac = MyTools.byteMacToString(SmartWarm.this.mMac);
		}
		
	}
	
	
	public WarmProgramTask getmWarmProgramTask() {
		return mWarmProgramTask;
	}

	public void setmWarmProgramTask(WarmProgramTask mWarmProgramTask) {
		this.mWarmProgramTask = mWarmProgramTask;
	}

	public void setmTaskType(TaskType mTaskType) {
		this.mTaskType = mTaskType;
	}

	/**
	 * The ordinals are part of the wire format read by setmPowerState.
	 */
	public enum SSOperateState {
		CLOSE, CLOSE_ERROR, OPEN, OPEN_LEAKAGE, OPEN_NOT_WORK, ERROR_LEAKAGE,NONE
    }
	
	public enum WarmLevel{
		LEVEL1, LEVEL2, LEVEL3, LEVEL4, LEVEL5
	}
	
	public enum TaskType
	{
		NONE,
		PROGRAM_TASK
	}
}
