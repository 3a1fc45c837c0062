/*
 * Holds the readings of one water device and fills them from byte frames that the device sends. It
 * extends SmartDeviceBean and keeps the MAC both as bytes (mMac) and as the inherited string, so
 * each MAC setter rebuilds the other form. setNamePwdSsid reads the length-prefixed password, name
 * and SSID. parseCleanWaterState, parseUseWater and parseFilter each read a payload that starts at
 * offset 14. They overwrite only the fields they cover, and a frame that is too short leaves every
 * field unchanged. The array getters return the arrays these parsers write into.
 */
package com.aldaza.tech.midi.smart.cleanwater.entity;

import android.util.Log;

import cn.l15.smart_home_library.db.SmartDeviceBean;

import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.Tool;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SmartCleanwater extends SmartDeviceBean implements Serializable {

	private static final long serialVersionUID = 3690130640119132301L;

	/**
	 * Six-byte form of smartdevice_mac; setMacStr and set_mac each convert one form into the other
	 * so both stay in step.
	 */
	private byte[] mMac = new byte[6];
	private boolean isOnline;
	
	private int inletTemp;
	
	/**
	 * Starts at 1 until a state frame reports an online device and overwrites it.
	 */
	private int outLevel=1;//出水档位
	
	private int rawWaterTDS;
	private int pureWaterTDS;
	
	private float allUseWater;//累计用水量
	
	private int allFilterTime;//总的滤芯时间
	
	private int inletSpeed;//进水流速
	
	private int outletSpeed;//出水流速
	
	private int outletTemp;//出水温度
	
	private int cleanWaterType;
	
	/**
	 * Twelve entries, each filled by parseUseWater from a 4-byte value divided by 1000.
	 */
	private int [] useWater=new int[12];//单位 L
	/**
	 * Four filters: filterTime comes from two bytes per filter and filterRate from one byte per
	 * filter, both in parseFilter.
	 */
	private int [] filterTime=new int[4];
	private int [] filterRate=new int[4];

	public int getOutletTemp() {
		return outletTemp;
	}

	public int getInletSpeed() {
		return inletSpeed;
	}

	public int getOutletSpeed() {
		return outletSpeed;
	}

	public int[] getFilterTime() {
		return filterTime;
	}

	public int[] getFilterRate() {
		return filterRate;
	}

	public int[] getUseWater() {
		return useWater;
	}

	public int getAllFilterTime() {
		return allFilterTime;
	}

	public String getMacStr() {
		return smartdevice_mac;
	}

	public void setMacStr(String macStr) {
		smartdevice_mac = macStr;
		mMac=MyTools.strMacToByte(smartdevice_mac);
	}
	public boolean isOnline() {
		return isOnline;
	}
	public byte[] get_mac() {
		return mMac;
	}

	public void set_mac(byte[] _mac) {
		this.mMac = _mac;
		smartdevice_mac=MyTools.byteMacToString(mMac);
	}

	public int getCleanWaterType() {
		return cleanWaterType;
	}

	public int getInletTemp() {
		return inletTemp;
	}

	public int getOutLevel() {
		return outLevel;
	}

	public void setOutLevel(int outLevel) {
		this.outLevel = outLevel;
	}
	
	public int getRawWaterTDS() {
		return rawWaterTDS;
	}

	public int getPureWaterTDS() {
		return pureWaterTDS;
	}

	public float getAllUseWater() {
		return allUseWater;
	}
	/**
	 * Layout is [len][password][len][name][len][ssid]. The password length must be 6 or 0, or
	 * nothing is set. Any later check that fails returns early and keeps the remaining fields as
	 * they were. Example: {0,3,'a','b','c',0} gives pwd "", then len 3 at index 1 with 3 <= 6-2,
	 * so name "abc" and i=5, then len 0 gives ssid "".
	 */
	public void setNamePwdSsid(byte[] data) {
		int i = 0;
		if (data != null && data.length >= 2) {
			int len = data[i];
			i++;
			if (len == 6) {// password
				if (len > data.length - i) {
					return;
				}
				// The range i to len+i-1 spans exactly len bytes; i then points at the name's
				// length byte.
				smartdevice_pwd = new String(MyTools.getPartData(data, i, len + i - 1));
				i += len;// 指向长度字节
			} else if (len == 0) {// password no data!
				smartdevice_pwd = "";
			} else {
				return;
			}
			if (i >= data.length) {
				return;
			}
			len = data[i];
			i += 1;
			if (len > data.length - i) {
				return;
			}
			if (len > 0) {
				try {
					// The name is decoded as GB2312, while the password and SSID use the platform
					// default charset.
					smartdevice_name = new String(MyTools.getPartData(data, i, i + len - 1), "GB2312");
					i += len;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				smartdevice_name = "";
			}

			if (i >= data.length) {
				return;
			}
			len = data[i];
			i += 1;
			if (len > data.length - i) {
				return;
			}
			if (len > 0) {
				smartdevice_ssid = new String(MyTools.getPartData(data, i, i + len - 1));

			} else {
				smartdevice_ssid = "";
			}
		}
	}
	/**
	 * Byte 14 is the online flag; zero only clears isOnline and keeps the last readings. Otherwise
	 * at least 45 bytes are needed, because the last fixed read is index 44. Offsets: 15 skipped,
	 * 16 inlet temp, 17 out level, 18-19 raw TDS, 20-21 pure TDS, 22-25 total use float, 26-27
	 * filter time, 28-31 inlet speed, 32-35 outlet speed, 36-43 skipped, 44 outlet temp.
	 */
	public void parseCleanWaterState(byte[] data_6289) {
		int i = 14;
		if (data_6289 == null || data_6289.length <= i) {
			return;
		}
		if (data_6289[i++] == 0) {
			// offline
			this.isOnline = false;
			// otherwise,no data!
		} else {
			if (data_6289.length < 45) {
				return;
			}
			this.isOnline = true;
            i++;// skip one byte
            // Bytes are signed in Java, so single-byte readings range from -128 to 127.
            inletTemp=data_6289[i++];
            outLevel=data_6289[i++];
            rawWaterTDS=Tool.a8Toi16(data_6289, i);
            i+=2;
            pureWaterTDS=Tool.a8Toi16(data_6289, i);
            i+=2;
        	byte[] temp_4byte = new byte[4];
            for(int j=0;j<temp_4byte.length;j++){  	
            	temp_4byte[j]=data_6289[i++];
            }
            // US symbols make the output use '.', so Float.valueOf can parse it under any device
            // locale. Example: a raw 12345 gives 12.345, then "12.3", then 12.3f.
            DecimalFormat format = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
            allUseWater=Float.valueOf(format.format(MyTools.getFloat(temp_4byte)/1000));
           
            // Java evaluates arguments left to right, so the byte at i is passed first and the
            // byte at i+1 second.
            allFilterTime=MyTools.getInt2(data_6289[i++], data_6289[i++]);
            
            for(int j=0;j<temp_4byte.length;j++){  	
            	temp_4byte[j]=data_6289[i++];
            }
          	inletSpeed=(int) MyTools.getFloat(temp_4byte);
            for(int j=0;j<temp_4byte.length;j++){  	
            	temp_4byte[j]=data_6289[i++];
            }
          	 outletSpeed=(int) MyTools.getFloat(temp_4byte);
          	 i=i+8;
          	 outletTemp=data_6289[i++];
          	 
          	 // Read from the fifth byte before the end, independent of i, so it depends on the
          	 // frame's total length.
          	 cleanWaterType=data_6289[data_6289.length-5];
		}
	}
	/**
	 * Needs 14 + 12*4 = 62 bytes. Each value uses integer division, so a raw 2500 is stored as 2.
	 */
	public void parseUseWater(byte[] data_6289) {
		int i = 14;
    	byte[] temp_4byte = new byte[4];
		if (data_6289 == null || data_6289.length < i + useWater.length * temp_4byte.length) {
			return;
		}
		for(int m=0;m<useWater.length;m++){
        	for(int j=0;j<temp_4byte.length;j++){  	
        		temp_4byte[j]=data_6289[i++];
            }
        	useWater[m]=MyTools.getInt4(temp_4byte[0], temp_4byte[1], temp_4byte[2], temp_4byte[3])/1000;
		}
		
	}
	/**
	 * Needs 14 + 4*2 + 4 = 26 bytes. Bytes 14-21 hold four 2-byte filter times and bytes 22-25
	 * hold one rate byte each. The frame length and every byte are logged at error level first.
	 */
	public void parseFilter(byte[] data_6289) {
		int i = 14;
		if (data_6289 == null || data_6289.length < i + filterTime.length * 2 + filterRate.length) {
			return;
		}
			Log.e("SmartCleanwater", "bytes.length:"+data_6289.length);
			for (byte element : data_6289) {
				Log.e("SmartCleanwater", element+"");
			}
            for(int j=0;j<filterTime.length;j++){  	
            	filterTime[j]=MyTools.getInt2(data_6289[i++], data_6289[i++]);
            }
            // filterTime and filterRate both have four entries, so this bound covers filterRate.
            for(int j=0;j<filterTime.length;j++){ 
            	filterRate[j]=data_6289[i++];
            }
	}

}
