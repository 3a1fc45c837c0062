/*
 * Buffers received UDP replies in one list, with every public method synchronized on the queue so
 * that concurrent callers see a consistent list. Callers add each incoming packet, then look up
 * the reply to a sent request with getData or findEqualCmdType, which both return the first match,
 * and drop it with remove or removeAllSameCmdType. Matching is done by equalData, which checks the
 * device type, the expected reply function id, the device MAC and, for wall switches, the node
 * address.
 */
package com.aldaza.tech.midi.smart.net;

import android.util.Log;

import cn.l15.smart_home_library.db.SmartDeviceBean;

import com.aldaza.tech.midi.smart.air.command.SmartAirCommand;
import com.aldaza.tech.midi.smart.cleanbody.model.CleanBodyCommand;
import com.aldaza.tech.midi.smart.cleanwater.command.SmartCleanwaterCommand;
import com.aldaza.tech.midi.smart.detector.command.SmartDetectorCommand;
import com.aldaza.tech.midi.smart.o2.command.SmartO2Command;
import com.aldaza.tech.midi.smart.plug.command.SmartPlugCommand;
import com.aldaza.tech.midi.smart.plug86.command.SmartPlug86Command;
import com.aldaza.tech.midi.smart.wallswitch.command.SmartWallSwitchCommand;
import com.aldaza.tech.midi.smart.warm.command.SmartWarmCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class NetDataRecvQueue {
	private List<UDPData> mRecvList = new ArrayList<UDPData>();

	public synchronized void add(UDPData data) {
		mRecvList.add(data);
	}

	public synchronized void remove(UDPData data) {
		mRecvList.remove(data);
	}

	public synchronized void clearData() {
		mRecvList.clear();
	}

	public synchronized UDPData getData(UDPData senddata) {
		Iterator<UDPData> iterator = mRecvList.iterator();
		while (iterator.hasNext()) {
			UDPData data = iterator.next();
			if (equalData(senddata, data)) {
				return data;
			}
		}
		return null;
	}

	public synchronized UDPData findEqualCmdType(UDPData senddata) {
		UDPData res = null;
		for (UDPData tmp : mRecvList) {
			if (equalData(senddata, tmp)) {
				res = tmp;
				break;
			}
		}
		return res;
	}

	/**
	 * Matches are gathered first and removed afterwards, since removing inside the for-each loop
	 * would throw ConcurrentModificationException.
	 */
	public synchronized void removeAllSameCmdType(UDPData senddata) {
		List<UDPData> tmplist = new ArrayList<UDPData>();
		for (UDPData tmp : mRecvList) {
			if (equalData(senddata, tmp)) {
				tmplist.add(tmp);
			}
		}
		mRecvList.removeAll(tmplist);
	}

	/**
	 * Returns whether recvData answers sendData; after the type check each step can only clear
	 * res, except the final MAC rule, which can set it back to true.
	 */
	private boolean equalData(UDPData sendData, UDPData recvData) {
		boolean res = true;
		SmartDeviceBean.SmartDeviceType deviceType = sendData.mSmartDevice.getSmartType();
		// A request to an ANTIGAME device expects a reply typed PLUG86; the switch below still
		// uses the request's own type, and ANTIGAME shares the PLUG86 case.
		if (deviceType == SmartDeviceBean.SmartDeviceType.ANTIGAME) {
			deviceType = SmartDeviceBean.SmartDeviceType.PLUG86;
		}
		if (deviceType == recvData.mSmartDevice.getSmartType()) {
			res = true;
		} else {
			res = false;
		}
		// Function ids are narrowed to byte, so ids above 127 wrap: 0xFE becomes -2, which is why
		// the NONE case compares against (byte) 0xFE.
		byte key = (byte) sendData.mFunId;
		byte value = (byte) recvData.mFunId;
		switch (sendData.mSmartDevice.getSmartType()) {
		case AIR:
			// Each per-device map gives, for the request's function id, the function id its reply
			// must carry; any other reply id clears res.
			if (SmartAirCommand.mAirCmdMap.get(key) != value) {
				res = false;
			}
			break;
		case CLEANBODY:
			if (CleanBodyCommand.mCmdMap.get(key) != value) {
				res = false;
			}
			break;
		case CLEANWATER:
			if (SmartCleanwaterCommand.mCleanwaterCmdMap.get(key) != value) {
				Log.i("sunke", "fail value " + value);
				res = false;
			}
			break;
		case DETECTOR:
			if (SmartDetectorCommand.mDetetorCmdMap.get(key).byteValue() != value) {
				res = false;
			}
			break;
		case NONE:
			if (key != (byte) 0xFE || value != (byte) 0xFE) {
				res = false;
			}
			break;
		case O2:
			if (SmartO2Command.mO2CmdMap.get(key) != value) {
				res = false;
			}
			break;
		case PLUG:
			if (SmartPlugCommand.mPlugCmdMap.get(key) != value) {
				res = false;
			}
			break;
		case PLUG86:
		case ANTIGAME:
			if (SmartPlug86Command.mPlugCmdMap.get(key) != value) {
				res = false;
			}
			break;
		case WALLSWITCH:
			Log.i("sunke", "netrecv" + value);
			if (SmartWallSwitchCommand.mWallSwitchCmdMap.get(key) != value) {
				res = false;
				Log.i("sunke", "fail value " + value);
			}
			// A 3.0 reply names its node (source MAC, bytes 4..9) where the request named it
			// (target MAC, bytes 10..15).
			byte[] recv = (byte[]) recvData.mRecvData;
			// copyOfRange excludes its upper bound, so both ranges are six bytes; the check
			// applies only when byte 3 equals CHECKBIT and the earlier checks passed.
			if (res && recv[3] == SmartWallSwitchCommand.CHECKBIT && !Arrays.equals(Arrays.copyOfRange(recv, 4, 10),
					Arrays.copyOfRange((byte[]) sendData.mSendData, 10, 16))) {
				res = false;
			}
			break;
		case WARM:
			Log.i("sunke", "netrecv" + value);
			if (SmartWarmCommand.mWarmCmdMap.get(key) != value) {
				res = false;
			}
			break;
		default:
			break;
		}
		// The MACs are compared ignoring case, here and in the check below.
		if (sendData.mSmartDevice != null && recvData.mSmartDevice != null) {
			// A different MAC rejects the reply whatever its type and command; this check is
			// skipped when either device object is null.
			if (!sendData.mSmartDevice.getSmartdevice_mac().equalsIgnoreCase(recvData.mSmartDevice.getSmartdevice_mac())) {
				Log.i("sunke", "mac not eqaul" + sendData.mSmartDevice.getSmartdevice_mac() + "   "
						+ recvData.mSmartDevice.getSmartdevice_mac().substring(0, 16));
				res = false;
			}
		}
		// The same MAC with a reply function id of 0x19 or 27 forces a match, overriding every
		// earlier check, including type and command id.
		if (sendData.mSmartDevice.getSmartdevice_mac().equalsIgnoreCase(recvData.mSmartDevice.getSmartdevice_mac())) {
			if (recvData.mFunId == 0x19 || recvData.mFunId == 27 || recvData.mFunId == 0x19) {
				res = true;
			}
		}
		return res;
	}
}
