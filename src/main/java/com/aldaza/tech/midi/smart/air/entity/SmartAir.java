/*
 * Holds an air-purifier device's state: air readings in the inner AirParams object, plus switch
 * flags, fan level, timers and filter time. The methods that take byte arrays decode fixed-layout
 * device frames into these fields. setParams fills both the readings and the switches from one
 * status frame. setMacStr and set_mac keep the byte and string forms of the MAC in step.
 */
package com.aldaza.tech.midi.smart.air.entity;

import cn.l15.smart_home_library.db.SmartDeviceBean;

import com.aldaza.tech.midi.smart.utils.MyTools;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class SmartAir extends SmartDeviceBean implements Serializable{

	private static final long serialVersionUID = 2110757925455209258L;
	public static enum DetectorLevel {
	    LEVEL1,
	    LEVEL2,
	    LEVEL3,
	    LEVEL4,
	    LEVEL5
	}
	/**
	 * Inner, non-static class, so its set_mac writes the enclosing device's mMac and
	 * smartdevice_mac.
	 */
	public class AirParams implements Serializable {
		public int mPm2_5 = 0;//PM2.5值
		public int mJiaQuan = 0;//甲醛值
		public int mVoc = 0;//VOC值
		public float mTmp = 0;//环境温度
		public int mWater = 0;//环境湿度
		public int mVol = 0;
		public int mLevel = 1;//等级
		
		public AirParams() {
		}
		
		public void set_mac(byte[] data) {
			mMac = data;
			smartdevice_mac = MyTools.byteMacToString(mMac);
		}
		
		/**
		 * 更新空气盒子的检测参数
		 * @param buf
		 * @return 解析的字节数，失败返回0
		 */
	    public int setmDetectorParams(byte[] buf) {
	    	// Stays 0 when buf is null or shorter than 13 bytes, so a 0 return means nothing
	    	// changed; otherwise 13 bytes are read and 13 is returned.
	    	int loc = 0;
	    	if (buf != null && buf.length >= 13) {
	    		loc = 0;
	            mPm2_5 = MyTools.getInt2(buf[loc++], buf[loc++]);
	            mJiaQuan = MyTools.getInt2(buf[loc++], buf[loc++]);
	            mVoc = MyTools.getInt2(buf[loc++], buf[loc++]);
	            // The raw value is in tenths of a degree: raw 253 becomes 25.3.
	            mTmp = (float) ((MyTools.getInt2(buf[loc++], buf[loc++]) / 10.0));
	            mWater = MyTools.getInt2(buf[loc++], buf[loc++]);
	            mVol = MyTools.getInt2(buf[loc++], buf[loc++]);
	            mLevel= buf[loc++];
	    		
	    	}
	    	return loc;
	    }
	    /**
	     * Only the raw values 1, 3, 5, 7 and 9 map to LEVEL1 to LEVEL5; any other value, such as 0
	     * or 2, falls through the switch and yields LEVEL1.
	     */
	    public DetectorLevel getLevel() {
	    	DetectorLevel level = DetectorLevel.LEVEL1;
	    	switch (mLevel) {
	    	case 1:
	    		level = DetectorLevel.LEVEL1;
	    		break;
	    	case 3:
	    		level = DetectorLevel.LEVEL2;
	    		break;
	    	case 5:
	    		level = DetectorLevel.LEVEL3;
	    		break;
	    	case 7:
	    		level = DetectorLevel.LEVEL4;
	    		break;
	    	case 9:
	    		level = DetectorLevel.LEVEL5;
	    		break;
	    	}
	    	return level;
	    }
	}

    public AirParams mAirParams;
    private boolean mOnline;           // 在线状态
    private boolean mPower;
    private boolean mFulizi;
    private boolean mJiare;
    private boolean mJiashi;
    private boolean mGuangchumei;
    private boolean mAuto;
    private boolean mShare;
    private boolean mFeng;
    private boolean mTimer;
    private int mFengLevel;
    private int mTimerTime;
    private long mTimerLongTime;
    private long mFliterTime;

    private byte[] mMac;

    public SmartAir(){
    	init();
    }
    private void init() {
    	mMac = new byte[6];
    	mOnline = false;
    	mAirParams = new AirParams();
    }

    public void setMacStr(String str)
    {
    	smartdevice_mac = str;
    	mMac = MyTools.strMacToByte(smartdevice_mac);
    }

	public boolean ismPower() {
		return mPower;
	}

	public void setmPower(boolean mPower) {
		this.mPower = mPower;
	}

	public boolean ismOnline() {
		return mOnline;
	}
	public void setmOnline(boolean mOnline) {
		this.mOnline = mOnline;
	}

	public boolean ismFulizi() {
		return mFulizi;
	}
	public void setmFulizi(boolean mFulizi) {
		this.mFulizi = mFulizi;
	}

	public boolean ismJiare() {
		return mJiare;
	}
	public void setmJiare(boolean mJiare) {
		this.mJiare = mJiare;
	}
	public boolean ismJiashi() {
		return mJiashi;
	}
	public void setmJiashi(boolean mJiashi) {
		this.mJiashi = mJiashi;
	}
	public boolean ismGuangchumei() {
		return mGuangchumei;
	}
	public void setmGuangchumei(boolean mGuangchumei) {
		this.mGuangchumei = mGuangchumei;
	}
	public boolean ismAuto() {
		return mAuto;
	}
	public void setmAuto(boolean mAuto) {
		this.mAuto = mAuto;
	}
	public boolean ismShare() {
		return mShare;
	}

	public boolean ismFeng() {
		return mFeng;
	}

	public void setmFeng(boolean mFeng) {
		this.mFeng = mFeng;
	}
	public void setmTimer(boolean mTimer) {
		this.mTimer = mTimer;
	}
	public boolean ismTimer() {
		return mTimer;
	}
	public void setmShare(boolean mShajun) {
		this.mShare = mShajun;
	}
	public int getmFengLevel() {
		return mFengLevel;
	}
	public void setmFengLevel(int mFengLevel) {
		this.mFengLevel = mFengLevel;
	}
	/**
	 * Returns the timer time, not the flag that ismTimer returns; the int and boolean setmTimer
	 * overloads likewise set mTimerTime and mTimer.
	 */
	public int getmTimer() {
		return mTimerTime;
	}
	public void setmTimer(int mTimer) {
		this.mTimerTime = mTimer;
	}
	public byte[] getMac() {
		return mMac;
	}
	public String get_workStateStr(){
		return workStateToString();
	}
	public long getmTimerLongTime() {
		return mTimerLongTime;
	}
	public void setmTimerLongTime(long mTimerLongTime) {
		this.mTimerLongTime = mTimerLongTime;
	}
	public long getmFliterTime() {
		return mFliterTime;
	}
	public void setmFliterTime(long mFliterTime) {
		this.mFliterTime = mFliterTime;
	}
	private String workStateToString(){
		return mOnline ? "在线" : "不在线";
	}

	public void set_mac(byte[] data) {
		mMac = data;
		smartdevice_mac = MyTools.byteMacToString(mMac);
	}

	public void setOnlineSate(byte[] buf) {
		// The online flag is the seventh byte from the end, for example index 13 of a 20-byte
		// frame, and any non-zero value means online; buf must hold at least seven bytes.
		int loc = buf.length - 7;
		mOnline = ((buf[loc] != 0) ? true : false);
	}

	/**
	 * 只解析密码+device_name+ssid
	 * @param input
	 */
    public void setNamePwdSsid(byte[] input) {
    	// Layout: a length byte then the password, a length byte then the GB2312 name, and a
    	// length byte then the SSID; each end index passed to getPartData is the field's last
    	// byte.
    	if (null == input || input.length < 2) {
    		return;
    	}
    	int loc = 0;
    	int len = input[loc++];
    	// Any password length other than 6 or 0 returns here, and the name and SSID keep their old
    	// values.
    	if (len == 6) {
    		smartdevice_pwd = new String(MyTools.getPartData(input, loc, loc+len-1));
    		loc += 6;
    	} else if (len == 0) {
    		smartdevice_pwd = "";
    	} else {
    		return;
    	}
    	len = input[loc++];
    	// Length bytes are signed, so 0x80 or more reads as negative and the field is set empty
    	// without advancing loc.
    	if (len > 0) {
			try {
				smartdevice_name = new String(MyTools.getPartData(input, loc, loc+len-1),"GB2312");
				loc += len;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}        		
    	} else {
    		smartdevice_name = "";
    	}
    	// Example: {6, six password bytes, 3, three name bytes, 4, four SSID bytes} puts this
    	// length at index 11 and the SSID at 12 to 15.
    	len = input[loc++];
    	if (len > 0) {
    		smartdevice_ssid = new String(MyTools.getPartData(input, loc, loc+len-1));
    	} else {
    		smartdevice_ssid = "";
    	}
    }
	public void setParams(byte[] buf) {
        // The reads below consume exactly 25 bytes: six two-byte readings, a level byte, two flag
        // bytes, fan level and timer bytes, and two four-byte times.
        byte data[] = MyTools.getPartData(buf, 14, 38);
		int loc = 0;
		byte b0 = 0;
		byte b1 = 0;
		b0 = data[loc++];
		b1 = data[loc++];
        mAirParams.mPm2_5 = MyTools.getInt2(b0, b1);
        b0 = data[loc++];
        b1 = data[loc++];
        mAirParams.mJiaQuan = MyTools.getInt2(b0, b1);
        b0 = data[loc++];
        b1 = data[loc++];
        mAirParams.mVoc = MyTools.getInt2(b0, b1);
        b0 = data[loc++];
        b1 = data[loc++];
        mAirParams.mTmp = (float) ((MyTools.getShort(b0, b1) / 10.0));
        b0 = data[loc++];
        b1 = data[loc++];
        mAirParams.mWater = MyTools.getInt2(b0, b1);
        b0 = data[loc++];
        b1 = data[loc++];
        mAirParams.mVol = MyTools.getInt2(b0, b1);
        mAirParams.mLevel= data[loc++];
        b0 = data[loc++];
        b1 = data[loc++];
        // Bit 0 of b0 sets mPower, and bits 1 to 7 set mFulizi, mJiare, mJiashi, mGuangchumei,
        // mAuto, mShare and mFeng in order.
        mPower = ((b0 & 0x01) != 0);
        mFulizi = ((b0 & 0x02) != 0);
        mJiare = ((b0 & 0x04) != 0);
        mJiashi = ((b0 & 0x08) != 0);
        mGuangchumei = ((b0 & 0x10) != 0);
        mAuto = ((b0 & 0x20) != 0);
        mShare = ((b0 & 0x40) != 0);       
        mFeng = ((b0 & 0x80) != 0);
        
        // Only bit 0 of b1 is used.
        mTimer = ((b1 & 0x01) != 0);

        b0 = data[loc++];
        b1 = data[loc++];
        // Single signed bytes, so a raw value of 0x80 or more becomes negative.
        mFengLevel = b0;
        mTimerTime = b1;
        
        b0 = data[loc++];
        b1 = data[loc++];
        byte b2 = data[loc++];
        byte b3 = data[loc++];
        mTimerLongTime = MyTools.getInt4(b0, b1, b2, b3);
        b0 = data[loc++];
        b1 = data[loc++];
        b2 = data[loc++];
        b3 = data[loc++];
        mFliterTime = MyTools.getInt4(b0, b1, b2, b3);
        // With power off, the function flags, the timer and its times are cleared and the fan
        // level is set to 1, whatever the frame said; mShare and mFliterTime keep their decoded
        // values.
        if(!mPower) {
        	mFulizi = false;
            mJiare = false;
            mJiashi = false;
            mGuangchumei = false;
            mAuto = false;
            mFeng = false;
            mTimer = false;
            mFengLevel = 1;
            mTimerTime = 0;
            mTimerLongTime = 0;
        }
	}
    
	public void setmShared(byte[] data) {
		// Exactly 0x01 means shared; any other value means unshared.
		byte tmp = data[14];
		if(tmp == 0x01){
			mShare = true;
		}else{
			mShare = false;
		}
	}

	/**
	 * Unlike the power-off branch of setParams, leaves mPower, mShare, mFengLevel and
	 * mTimerLongTime as they are.
	 */
	public void closeAllFunction() {
		mFulizi = false;
		mJiare = false;
		mJiashi = false;
		mGuangchumei = false;
		mAuto = false;
		mFeng = false;
		mTimer=false;
		mTimerTime = 0;

	}
}
