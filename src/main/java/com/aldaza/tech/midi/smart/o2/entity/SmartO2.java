/*
 * Holds the state of one oxygen device and fills it from raw byte frames. setParams decodes status
 * flags and readings, setmShared and setOnlineSate each set one flag, and setNamePwdSsid reads
 * length-prefixed strings into the inherited device fields. The five setHistory...Params methods
 * each refill one history holder with dated records. The parsers that start at index 14 skip the
 * bytes before it. The MAC is kept both as the inherited string and as the byte array mMac, and
 * setMacStr and both set_mac methods update the two together.
 */
package com.aldaza.tech.midi.smart.o2.entity;

import cn.l15.smart_home_library.db.SmartDeviceBean;

import com.aldaza.tech.midi.smart.utils.MyTools;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SmartO2 extends SmartDeviceBean implements Serializable {

	private static final long serialVersionUID = 2110757925455209258L;

	//分享	开启、关闭
	private boolean mShare;
	//在线状态
	private boolean mOnline;
	//负离子
	private boolean mFulizi;
	//雾化
	private boolean mWuhua;
	//制氧机	开启、关闭
	private boolean mMakeO2;
	//定时	开启、关闭
	private boolean mTimer;
	//定时关闭时间
	private int mTimerTime;

	public SmartO2() {
		init();
	}

	/**
	 * Gives each holder an empty instance and mMac a 6-byte zero array, so the parsers and getMac
	 * have objects to work with before any frame or MAC arrives.
	 */
	private void init() {
		mMac = new byte[6];
		mOnline = false;
		mO2Params = new O2Params();
		this.mHistoryXueYangXinlv = new HistoryXueYangXinlv();
		this.mHistoryLeiji = new HistoryLeiji();
		mHistoryXueYangXinlvOneDay = new HistoryXueYangXinlv();
		mHistoryLeijiOneDay = new HistoryLeiji();
		mHistoryXueYangXinlvOneDay = new HistoryXueYangXinlv();
		mHistoryXueYangXinlvOneTime = new HistoryXueYangXinlv();
	}

	/**
	 * Stores the text MAC and converts it with MyTools.strMacToByte, so getMac returns the
	 * matching bytes; set_mac converts in the other direction.
	 */
	public void setMacStr(String macStr) {
		smartdevice_mac = macStr;
		mMac = MyTools.strMacToByte(smartdevice_mac);
	}

	/**
	 * Latest readings, written by setParams and by O2Params.setmDetectorParams.
	 */
	public O2Params mO2Params;
	/**
	 * Each of the five history holders is refilled by its own setHistory...Params method; the
	 * OneDay and OneTime holders use the same record formats as the plain ones.
	 */
	public HistoryXueYangXinlv mHistoryXueYangXinlv;
	public HistoryLeiji mHistoryLeiji;
	public HistoryXueYangXinlv mHistoryXueYangXinlvOneDay;
	public HistoryLeiji mHistoryLeijiOneDay;
	public HistoryXueYangXinlv mHistoryXueYangXinlvOneTime;

	private byte[] mMac;

	public boolean ismShare() {
		return mShare;
	}

	public void setmShare(boolean mShare) {
		this.mShare = mShare;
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

	public boolean ismWuhua() {
		return mWuhua;
	}

	public void setmWuhua(boolean mWuhua) {
		this.mWuhua = mWuhua;
	}

	public boolean ismMakeO2() {
		return mMakeO2;
	}

	public void setmMakeO2(boolean mMakeO2) {
		this.mMakeO2 = mMakeO2;
	}

	/**
	 * Overloaded by argument type: a boolean sets the timer switch, while an int sets mTimerTime.
	 */
	public void setmTimer(boolean mTimerOpen) {
		this.mTimer = mTimerOpen;
	}

	public void setmTimer(int mTimerHour) {
		mTimerTime = mTimerHour;
	}

	public int getmTimerTime() {
		return mTimerTime;
	}

	public byte[] getMac() {
		return mMac;
	}

	/**
	 * Inner (non-static) class, so each instance belongs to a SmartO2, and its set_mac writes that
	 * outer object's mMac and smartdevice_mac.
	 */
	public class O2Params implements Serializable {
		public int mAll = 0;
		public int mXueyang = 0;
		public int mXinlv = 0;
		public long mTimerLongTime;

		public void set_mac(byte[] _mac) {
			mMac = _mac;
			smartdevice_mac = MyTools.byteMacToString(mMac);
		}

		/**
		 * Reads from posiStart: one byte into mXueyang, one into mXinlv, then four bytes combined
		 * into mAll by MyTools.getInt4. Null input or arrays under 7 bytes leave all fields
		 * unchanged.
		 */
		public void setmDetectorParams(byte[] params, int posiStart) {
			int posi = posiStart;
			if (params == null || params.length < 7) {
				return;
			}

			mXueyang = params[posi++];
			mXinlv = params[posi++];

			byte bytexx = params[posi++];
			byte byte0 = params[posi++];
			byte byte1 = params[posi++];
			byte byte2 = params[posi++];
			mAll = MyTools.getInt4(bytexx, byte0, byte1, byte2);

			// The timer value is read only if four bytes remain after the first six. Otherwise
			// mTimerLongTime keeps its previous value.
			if(posi + 4 <= params.length) {
				bytexx = params[posi++];
				byte0 = params[posi++];
				byte1 = params[posi++];
				byte2 = params[posi++];
				mTimerLongTime = MyTools.getInt4(bytexx, byte0, byte1, byte2);
			}
		}
	}

	/**
	 * One 9-byte history record: two one-byte values, a two-byte year from MyTools.getInt2, then
	 * month, day, hour, minute and second at one byte each.
	 */
	public static class XueYangXinlvTime implements Serializable {
		public byte xueyang;
		public byte xinlv;
		public int year;
		public int month;
		public int day;
		public int hour;
		public int minute;
		public int second;

		/**
		 * Caps xueyang at 99, so a stored 100 reads as 99 and 97 stays 97. The byte is signed, so
		 * raw values above 127 arrive negative and pass through unchanged.
		 */
		public float getValueXueyang() {
			if (xueyang <= 99)
				return xueyang;
			return 99;
		}

		public float getValueXinlv() {
			return xinlv;
		}

		/**
		 * Zero-pads to two digits, so month 3 and day 7 give "03-07"; the Ch variant gives the
		 * same with 月 and 日 suffixes.
		 */
		public String getTimeDay() {
			return String.format("%02d-%02d", month, day);
		}
		public String getTimeDayCh() {
			return String.format("%02d月%02d日", month, day);
		}
		public String getTimeHourMinute() {
			return String.format("%02d:%02d", hour, minute);
		}
		public String getTimeHourMinuteSend() {
			return String.format("%02d:%02d:%02d", hour, minute,second);
		}
	}

	/**
	 * One 11-byte history record: a four-byte allTime, a two-byte year, then five one-byte date
	 * and time fields.
	 */
	public static class LeijiTime implements Serializable {
		public int allTime;
		public int year;
		public int month;
		public int day;
		public int hour;
		public int minute;
		public int second;

		/**
		 * Treats allTime as seconds, so 5400 gives 1.5 hours.
		 */
		public float getValueHour() {
			return (float) (allTime / 3600.0);
		}

		/**
		 * Integer division drops the remainder, so 5400 gives 90 and 59 gives 0.
		 */
		public int getValueMinute() {
			return allTime / 60;
		}

		public String getTimeDay() {
			return String.format("%02d-%02d", month, day);
		}

		public String getTimeHourMinute() {
			return String.format("%02d:%02d", hour, minute);
		}

		public String getTimeDayCh() {
			return String.format("%02d月%02d日", month, day);
		}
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
	 * Only the byte at index 14 counts: 0x01 sets mShare and any other value clears it. The array
	 * must hold at least 15 bytes.
	 */
	public void setmShared(byte[] datas) {
		int posi = 14;
		byte byte1 = datas[posi++];
		if (byte1 == 0x01) {//分享
			mShare = true;
		} else {//未分享或拒绝分享
			mShare = false;
		}
	}

	/**
	 * 在线状态
	 */
	public void setOnlineSate(byte[] params) {
		// The flag sits seven bytes before the end, so its index depends on the frame length; for
		// a 20-byte frame it is index 13. Any non-zero value means online.
		if(params[params.length-7]==0){
			mOnline = false;
		}else{
			mOnline = true;
		}
	}

	/**
	 * Keeps the byte and string forms of the MAC in step; the array is stored as passed, not
	 * copied.
	 */
	public void set_mac(byte[] _mac) {
		mMac = _mac;
		smartdevice_mac = MyTools.byteMacToString(mMac);
	}

	/**
	 * 获取名称、密码、ssid
	 * @param params
	 */
	public void setNamePwdSsid(byte[] params) {
		// Reads three length-prefixed fields in order: password, name, ssid. For example,
		// {6,'1','2','3','4','5','6',0,2,'a','b'} sets the password "123456", an empty name and
		// the ssid "ab". A truncated field ends parsing and leaves it and all later fields as they
		// were.
		if (params == null || params.length < 2)
			return;
		int posi = 0;
		int nameLen = 0;//名称
		int ssidLen = 0;//ssid

		//密码
		nameLen = params[posi++];
		// Only a 6-byte password or an empty one is accepted; any other length returns before the
		// name and ssid are touched.
		if (nameLen == 6) {
			if (posi + nameLen > params.length) {
				return;
			}
			smartdevice_pwd = new String(MyTools.getPartData(params, posi, posi1(posi, nameLen)));
			posi += nameLen;
		} else if (nameLen == 0) {//密码为空
			smartdevice_pwd = "";
		} else{
			return;
		}

		//名称
		if (posi >= params.length) {
			return;
		}
		// A length byte of 0, or one above 127 (which reads as a negative signed byte), gives an
		// empty name.
		nameLen = params[posi++];
		if (nameLen > 0) {
			if (posi + nameLen > params.length) {
				return;
			}
			try {
				// The name is decoded as GB2312, while the password and ssid use the platform
				// default charset.
				smartdevice_name = new String(MyTools.getPartData(params, posi, posi1(posi, nameLen)), "GB2312");
				posi += nameLen;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			smartdevice_name = "";
		}

		//ssid
		if (posi >= params.length) {
			return;
		}
		ssidLen = params[posi++];
		if (ssidLen > 0) {
			if (posi + ssidLen > params.length) {
				return;
			}
			smartdevice_ssid = new String(MyTools.getPartData(params, posi, posi1(posi, ssidLen)));
		} else {
			smartdevice_ssid = "";
		}
	}


	/**
	 * Decodes the 12 bytes at frame indices 14 to 25: a flag byte, the mTimerTime byte, mXueyang,
	 * mXinlv, then four bytes each for mAll and mTimerLongTime, each group combined by
	 * MyTools.getInt4 in read order. Being synchronized, it cannot interleave with the history
	 * parsers on the same object.
	 */
	public synchronized void setParams(byte[] data) {
		byte[] myData = MyTools.getPartData(data, 14, 25);
		int posi = 0;
		byte byteParams = myData[posi++];
		byte byteReset = myData[posi++];

		// Each switch has one bit, counting up from bit 0. For example, 0x19 (binary 11001) sets
		// mShare, mMakeO2 and mTimer and clears mFulizi and mWuhua.
		mShare = (byteParams & 0x01) != 0;//分享
		mFulizi = (byteParams & 0x02) != 0;//负离子
		mWuhua = (byteParams & 0x04) != 0;//雾化
		mMakeO2 = (byteParams & 0x08) != 0;//制氧机
		mTimer = (byteParams & 0x10) != 0;//定时
		mTimerTime = byteReset;
		mO2Params.mXueyang = myData[posi++];
		mO2Params.mXinlv = myData[posi++];

		byte byte_x;
		byte byte_H2;
		byte byte_H1;
		byte byte_L;
		byte_x = myData[posi++];
		byte_H2 = myData[posi++];
		byte_H1 = myData[posi++];
		byte_L = myData[posi++];
		mO2Params.mAll = MyTools.getInt4(byte_x, byte_H2, byte_H1, byte_L);

		byte_x = myData[posi++];
		byte_H2 = myData[posi++];
		byte_H1 = myData[posi++];
		byte_L = myData[posi++];
		mO2Params.mTimerLongTime = MyTools.getInt4(byte_x, byte_H2, byte_H1, byte_L);
	}

	/**
	 * Header fields of one history reply, plus its parsed records.
	 */
	public class HistoryXueYangXinlv implements Serializable {
		public byte groupId = 0;
		public byte lastGroup;
		public int allDataLen;
		public byte dataLen;
		public List<XueYangXinlvTime> datas = new ArrayList<>();
	}

	public class HistoryLeiji implements Serializable {
		public byte groupId;
		public byte lastGroup;
		public int allDataLen;
		public byte dataLen;
		public List<LeijiTime> datas = new ArrayList<>();
	}

	/**
	 * Reads the payload from index 14 to the frame's last byte. It starts with a 7-byte header
	 * (groupId, a skipped byte, lastGroup, a skipped byte, a two-byte allDataLen, a one-byte
	 * dataLen), followed by dataLen records of 9 bytes each. A payload under 7 bytes changes
	 * nothing.
	 */
	public synchronized void setHistoryXueyangXinlvParams(byte[] params) {
		byte[] myData = MyTools.getPartData(params, 14, params.length - 1);
		if (myData == null || myData.length < 7) {
			return;
		}
		int posi = 0;

		mHistoryXueYangXinlv.groupId = myData[posi++];
		posi++;//跳过一个字节
		mHistoryXueYangXinlv.lastGroup = myData[posi++];
		posi++;//跳过一个字节

		byte byte1 = myData[posi++];
		byte byte2 = myData[posi++];
		mHistoryXueYangXinlv.allDataLen = MyTools.getInt2(byte1, byte2);

		mHistoryXueYangXinlv.dataLen = myData[posi++];

		// Clearing first means the list holds only this reply's records rather than building up
		// across replies.
		mHistoryXueYangXinlv.datas.clear();
		// dataLen is a signed byte, so the loop runs only for counts 1 to 127. A record without
		// its full 9 bytes stops parsing; for example, 25 payload bytes give (25-7)/9 = 2 records.
		for (int index = 0; index < mHistoryXueYangXinlv.dataLen; index++) {
			if (posi + 9 > myData.length) {
				break;
			}
			XueYangXinlvTime m = new XueYangXinlvTime();
			m.xueyang = myData[posi++];
			m.xinlv = myData[posi++];
			byte byteH = myData[posi++];
			byte byteL = myData[posi++];
			m.year = MyTools.getInt2(byteH, byteL);
			m.month = myData[posi++];
			m.day = myData[posi++];
			m.hour = myData[posi++];
			m.minute = myData[posi++];
			m.second = myData[posi++];

			mHistoryXueYangXinlv.datas.add(m);
		}
	}

	/**
	 * Uses the same header as the XueYangXinlv variant, but each record is 11 bytes: a four-byte
	 * allTime, a two-byte year and five one-byte fields.
	 */
	public synchronized void setHistoryLeijiParams(byte[] params) {
		byte[] myData = MyTools.getPartData(params, 14, params.length - 1);
		if (myData == null || myData.length < 7) {
			return;
		}
		int posi = 0;

		mHistoryLeiji.groupId = myData[posi++];
		posi++;//跳过一个字节
		mHistoryLeiji.lastGroup = myData[posi++];
		posi++;//跳过一个字节

		byte byte1 = myData[posi++];
		byte byte2 = myData[posi++];
		mHistoryLeiji.allDataLen = MyTools.getInt2(byte1, byte2);

		mHistoryLeiji.dataLen = myData[posi++];
		mHistoryLeiji.datas.clear();
		for (int index = 0; index < mHistoryLeiji.dataLen; index++) {
			// For example, a 40-byte payload holds (40-7)/11 = 3 full records; a partial fourth
			// record stops the loop here.
			if (posi + 11 > myData.length) {
				break;
			}
			LeijiTime m = new LeijiTime();
			byte byte_x = myData[posi++];
			byte byte_H2 = myData[posi++];
			byte byte_H1 = myData[posi++];
			byte byte_L = myData[posi++];
			m.allTime = MyTools.getInt4(byte_x, byte_H2, byte_H1, byte_L);
			byte byteH = myData[posi++];
			byte byteL = myData[posi++];
			m.year = MyTools.getInt2(byteH, byteL);
			m.month = myData[posi++];
			m.day = myData[posi++];
			m.hour = myData[posi++];
			m.minute = myData[posi++];
			m.second = myData[posi++];

			mHistoryLeiji.datas.add(m);
		}
	}

	/**
	 * Same layout and limits as setHistoryXueyangXinlvParams, but writes into
	 * mHistoryXueYangXinlvOneDay.
	 */
	public synchronized void setHistoryXueyangXinlvOneDayParams(byte[] params) {
		byte[] myData = MyTools.getPartData(params, 14, params.length - 1);
		if (myData == null || myData.length < 7) {
			return;
		}
		int posi = 0;

		mHistoryXueYangXinlvOneDay.groupId = myData[posi++];
		posi++;//跳过一个字节
		mHistoryXueYangXinlvOneDay.lastGroup = myData[posi++];
		posi++;//跳过一个字节

		byte byte1 = myData[posi++];
		byte byte2 = myData[posi++];
		mHistoryXueYangXinlvOneDay.allDataLen = MyTools.getInt2(byte1, byte2);

		mHistoryXueYangXinlvOneDay.dataLen = myData[posi++];

		mHistoryXueYangXinlvOneDay.datas.clear();
		for (int index = 0; index < mHistoryXueYangXinlvOneDay.dataLen; index++) {
			if (posi + 9 > myData.length) {
				break;
			}
			XueYangXinlvTime m = new XueYangXinlvTime();
			m.xueyang = myData[posi++];
			m.xinlv = myData[posi++];
			byte byteH = myData[posi++];
			byte byteL = myData[posi++];
			m.year = MyTools.getInt2(byteH, byteL);
			m.month = myData[posi++];
			m.day = myData[posi++];
			m.hour = myData[posi++];
			m.minute = myData[posi++];
			m.second = myData[posi++];

			mHistoryXueYangXinlvOneDay.datas.add(m);
		}
	}

	/**
	 * Same layout and limits as setHistoryLeijiParams, but writes into mHistoryLeijiOneDay.
	 */
	public synchronized void setHistoryLeijiOneDayParams(byte[] params) {
		byte[] myData = MyTools.getPartData(params, 14, params.length - 1);
		if (myData == null || myData.length < 7) {
			return;
		}
		int posi = 0;

		mHistoryLeijiOneDay.groupId = myData[posi++];
		posi++;//跳过一个字节
		mHistoryLeijiOneDay.lastGroup = myData[posi++];
		posi++;//跳过一个字节

		byte byte1 = myData[posi++];
		byte byte2 = myData[posi++];
		mHistoryLeijiOneDay.allDataLen = MyTools.getInt2(byte1, byte2);

		mHistoryLeijiOneDay.dataLen = myData[posi++];
		mHistoryLeijiOneDay.datas.clear();
		for (int index = 0; index < mHistoryLeijiOneDay.dataLen; index++) {
			if (posi + 11 > myData.length) {
				break;
			}
			LeijiTime m = new LeijiTime();
			byte byte_x = myData[posi++];
			byte byte_H2 = myData[posi++];
			byte byte_H1 = myData[posi++];
			byte byte_L = myData[posi++];
			m.allTime = MyTools.getInt4(byte_x, byte_H2, byte_H1, byte_L);
			byte byteH = myData[posi++];
			byte byteL = myData[posi++];
			m.year = MyTools.getInt2(byteH, byteL);
			m.month = myData[posi++];
			m.day = myData[posi++];
			m.hour = myData[posi++];
			m.minute = myData[posi++];
			m.second = myData[posi++];

			mHistoryLeijiOneDay.datas.add(m);
		}
	}

	/**
	 * Same layout and limits as setHistoryXueyangXinlvParams, but writes into
	 * mHistoryXueYangXinlvOneTime.
	 */
	public synchronized void setHistoryXueyangXinlvOneTimeParams(byte[] params) {
		byte[] myData = MyTools.getPartData(params, 14, params.length - 1);
		if (myData == null || myData.length < 7) {
			return;
		}
		int posi = 0;

		mHistoryXueYangXinlvOneTime.groupId = myData[posi++];
		posi++;//跳过一个字节
		mHistoryXueYangXinlvOneTime.lastGroup = myData[posi++];
		posi++;//跳过一个字节

		byte byte1 = myData[posi++];
		byte byte2 = myData[posi++];
		mHistoryXueYangXinlvOneTime.allDataLen = MyTools.getInt2(byte1, byte2);

		mHistoryXueYangXinlvOneTime.dataLen = myData[posi++];

		mHistoryXueYangXinlvOneTime.datas.clear();
		for (int index = 0; index < mHistoryXueYangXinlvOneTime.dataLen; index++) {
			if (posi + 9 > myData.length) {
				break;
			}
			XueYangXinlvTime m = new XueYangXinlvTime();
			m.xueyang = myData[posi++];
			m.xinlv = myData[posi++];
			byte byteH = myData[posi++];
			byte byteL = myData[posi++];
			m.year = MyTools.getInt2(byteH, byteL);
			m.month = myData[posi++];
			m.day = myData[posi++];
			m.hour = myData[posi++];
			m.minute = myData[posi++];
			m.second = myData[posi++];

			mHistoryXueYangXinlvOneTime.datas.add(m);
		}
	}

	/**
	 * 计算结束下标
	 * @param posi 起始下标
	 * @param len 长度
	 * @return 结束下标(包含)
	 */
	private int posi1(int posi, int len) {
		// For example, posi 1 and len 6 give 6, covering indices 1 through 6.
		return posi + len - 1;
	}

}
