/*
 * Models one body-cleaning device. It fills its public fields from raw frames: parseState reads a
 * status frame, and parseTiming reads a schedule frame into TimingBean entries. RecvCB gives
 * callers one callback for each request outcome.
 */
package com.aldaza.tech.midi.smart.cleanbody.model;

import cn.l15.smart_home_library.db.SmartDeviceBean;

import com.aldaza.tech.midi.smart.utils.MyTools;

import java.util.ArrayList;

public class CleanBodyBean extends SmartDeviceBean {
	public enum STATE_TYPE {
		CLOSE,
		OPEN,
		DISCONNECT;
	}
	
	public long upTime;
	public long downTime;
	public String name;
	public byte state;
	public float temperature;
	public byte[] mac;
	public byte windTemperature;
	public byte seatTemperature;
	public byte location;
	public byte model;
	public byte traffic;
	public byte lightSetting;
	public byte temperatureSetting;
	public byte timingEnabled;
	public byte cleanWallswitch;
	
	public ArrayList<TimingBean> timings;
	
	public CleanBodyBean() {
		super();
		// The state is stored as an enum ordinal byte and stays DISCONNECT (2) until a status
		// frame reports otherwise.
		state = (byte) STATE_TYPE.DISCONNECT.ordinal();
		mac = new byte[6];
		timings = new ArrayList<TimingBean>();
	}
	
	/**
	 * This fills the inherited string field only and leaves the mac byte array unchanged.
	 */
	public void set_mac(byte[] _mac) {
		smartdevice_mac = MyTools.byteMacToString(_mac);
	}

	public static interface RecvCB {
		public void onTimeout();
		public void onAckError();
		public void onOk();
		public void onNetError();
	}
	
	public void parseState(byte[] data) {
		// The MAC starts at offset 7. After its 6 bytes and one more, pos is 14, so the state is
		// read from offset 14.
		int pos = 5 + 2;
		for (int i = 0; i < mac.length; i++) {
			mac[i] = data[i + pos];
		}
		
		pos += 6 + 1;
		state = data[pos++];
		// For a disconnected device the other fields keep their earlier values. Otherwise the
		// reads run through offset 33, so the frame needs at least 34 bytes. Temperature arrives
		// in tenths: 235 becomes 23.5.
		if (state != STATE_TYPE.DISCONNECT.ordinal()) {
			// the byte after the state is skipped
			pos++;
			traffic = data[pos++];
			temperature = MyTools.getInt4(data[pos++],
					data[pos++], data[pos++], data[pos++])/10.0f;
			windTemperature = data[pos++];
			seatTemperature = data[pos++];
			location = data[pos++];
			lightSetting = data[pos++];
			temperatureSetting = data[pos++];
			
			
			downTime = MyTools.getLong(data[pos++],
					data[pos++], data[pos++], data[pos++]);
			upTime = MyTools.getLong(data[pos++],
					data[pos++], data[pos++], data[pos++]);
		}
	}
	
	public void parseTiming(byte[] data) {
		// The MAC is copied from offset 0. The enable flag is at 8, the wall-switch byte at 9, the
		// entry count at 10, and 8-byte entries start at 11.
		int pos = 8;
		for (int i = 0; i < mac.length; i++)
			mac[i] = data[i];
		
		timingEnabled = data[pos++];
		if (timingEnabled != 0) {
			cleanWallswitch = data[pos++];
			timings.clear();
			int length = data[pos++];
			// The count is capped by the bytes left. With a 30-byte frame, (30-11)/8 = 2 entries
			// are parsed even if the count says 5.
			length = Math.min(length, (data.length - pos) / 8);
			for (int i = 0; i < length; i++) {
				TimingBean timingBean = new TimingBean();
				timingBean.enabled = data[pos++];
				timingBean.closeEnabled = data[pos++];
				timingBean.closeHours = data[pos++];
				timingBean.closeMinutes = data[pos++];
				timingBean.openEnabled = data[pos++];
				timingBean.openHours = data[pos++];
				timingBean.openMinutes = data[pos++];
				timingBean.repeat = data[pos++];
				timings.add(timingBean);
			}
		}
	}
	
}
