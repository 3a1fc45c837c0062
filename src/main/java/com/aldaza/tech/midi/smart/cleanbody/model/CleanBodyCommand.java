/*
 * Builds and parses the framed byte packets exchanged over UDP with devices whose type byte is
 * 0x0D. Each builder fills a 1024-byte scratch payload with a function id, MAC fields and command
 * data, then passes the used prefix to makeFrame. makeFrame wraps it in "$$", the device symbol, a
 * two-byte length, a parity byte and "##". Some builders return a UDPData holding the frame,
 * function id, bean and callback for SystemCenter to send, while others return bare frame bytes.
 * analysisRecvData runs checkData on an incoming frame, then pulls out the function id, the source
 * address and a MAC range.
 */
package com.aldaza.tech.midi.smart.cleanbody.model;

import cn.l15.smart_home_library.db.SmartDeviceBean;

import com.aldaza.tech.midi.smart.common.ui.ActivityMain;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.net.UDPData;
import com.aldaza.tech.midi.smart.utils.MyPhone;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class CleanBodyCommand {

	/**
	 * Written at index 2 of every built frame, and checkData rejects any incoming frame without it
	 * there.
	 */
	public static final byte deviceSymbol = 0x0D;
	/**
	 * Static, so it is shared by all instances; each constructor call writes the same nine entries
	 * again, overwriting equal values.
	 */
	public static Map<Byte, Byte> mCmdMap = new HashMap<>();
	/**
	 * First byte of "$" (and "#" below) in the default charset; two copies open (and close) every
	 * frame.
	 */
	private final byte head = "$".getBytes()[0];
	private final byte tail = "#".getBytes()[0];
	/**
	 * checkData tests len - 9 + 1, which is the frame length minus the 8 framing bytes, against
	 * the declared payload length.
	 */
	private final byte PACKETMINLEN = 9;
	/**
	 * Never reassigned in this class, so every frame carries 0 here, and checkData does not look
	 * at this byte.
	 */
	private byte parity = 0;
	/**
	 * Indices passed to MyTools.getPartData; checkData also requires incoming frames to be longer
	 * than index 12.
	 */
	private final int ACK_MAC_POS_S = 7, ACK_MAC_POS_E = 12;

	public CleanBodyCommand() {
		// Each request id maps to its id plus one with the high bit cleared: 0x80 gives 0x81 &
		// 0x7F = 0x01, and 0x89 gives 0x0A.
		CleanBodyCommand.mCmdMap.put((byte) 0x80, (byte) 0x01);
		CleanBodyCommand.mCmdMap.put((byte) 0x89, (byte) 0x0A);
        // Covers the seven odd ids 0x8D to 0x99 used by the setters: 0x8D gives 0x8E - 128 = 0x0E,
        // and 0x99 gives 0x1A.
        for(int i = 0x8D; i <= 0x99; i += 2){
            CleanBodyCommand.mCmdMap.put((byte) i, (byte) (i + 1 - 128));
        }
	}

	/**
	 * Copies only the first length bytes of subdata, so the rest of the 1024-byte scratch buffer
	 * is dropped; the frame is length + 8 bytes, e.g. a 16-byte payload gives 24.
	 */
	private byte[] makeFrame(int length, byte[] subdata) {
		byte[] cmd = new byte[length + 8];
		int pos = 0;
		cmd[pos++] = head;
		cmd[pos++] = head;
		cmd[pos++] = deviceSymbol;
		// checkData reads index 3 plus 256 times index 4, so the two length bytes must stay in
		// this order.
		cmd[pos++] = MyTools.getByte2(length)[0]; // Length L
		cmd[pos++] = MyTools.getByte2(length)[1]; // Length H
		for (int i = 0; i < length; i++) {
			cmd[pos++] = subdata[i];
		}
		cmd[pos++] = parity;
		cmd[pos++] = tail;
		cmd[pos++] = tail;
		return cmd;
	}

    /**
     * Payload is id, 6, phone MAC, 6, device MAC, 0x00, which is 16 bytes and a 24-byte frame; the
     * caller still has to send the returned UDPData.
     */
    public UDPData queryStateCmd(CleanBodyBean bean,NetCallBack ncb) {
		UDPData udpData = new UDPData();
        byte[] subdata = new byte[1024];
        int pos = 0;
        subdata[pos++] = (byte) 0x80; //消息唯一标识
        subdata[pos++] = 6;
        // The phone MAC is read fresh on each call, and each MAC conversion must yield at least
        // six bytes or the copy loop throws.
        byte[] phoneMac = MyTools.strMacToByte(MyPhone.getWIFIMac()); //手机mac
        for (int i = 0; i < 6; i++) {
            subdata[pos++] = phoneMac[i];
        }
        subdata[pos++] = 6;
        byte[] mac = MyTools.strMacToByte(bean.getSmartdevice_mac()); //设备mac
        for (int i = 0; i < 6; i++) {
            subdata[pos++] = mac[i];
        }
        subdata[pos++] = 0x00;

		// Set to the same id as the first payload byte, which is also the key used in mCmdMap.
		udpData.mFunId = (byte)0x80;
        udpData.mSendData = makeFrame(pos, subdata);
		udpData.mSmartDevice = bean;
		udpData.mNetCallBack = ncb;
		return udpData;
    }

	/**
	 * Returns bare frame bytes rather than UDPData, so no callback or function id travels with it.
	 */
	public byte[] setTimingCmd(CleanBodyBean bean){
		byte[] subdata = new byte[1024];
        int pos = 0;
        subdata[pos++] = (byte) 0x85; //消息唯一标识
        subdata[pos++] = 6;
        byte[] phoneMac = MyTools.strMacToByte(MyPhone.getWIFIMac()); //手机mac
        for (int i = 0; i < 6; i++) {
            subdata[pos++] = phoneMac[i];
        }
        subdata[pos++] = 6;
        byte[] mac = MyTools.strMacToByte(bean.getSmartdevice_mac()); //设备mac
        for (int i = 0; i < 6; i++) {
            subdata[pos++] = mac[i];
        }
        subdata[pos++] = 0x00;
        subdata[pos++] = 0x00;
        subdata[pos++] = bean.cleanWallswitch;
		// The count is one byte; the buffer fits 19 fixed bytes plus 8 per entry, so at most 125
		// timings (1019 bytes).
		subdata[pos++] = (byte)bean.timings.size();
		// Each timing adds eight bytes in this order; two timings give a 35-byte payload and a
		// 43-byte frame.
		for(int i=0; i<bean.timings.size(); i++){
			TimingBean timingBean = bean.timings.get(i);
			subdata[pos++] = timingBean.enabled;
			subdata[pos++] = timingBean.closeEnabled;
			subdata[pos++] = timingBean.closeHours;
			subdata[pos++] = timingBean.closeMinutes;
			subdata[pos++] = timingBean.openEnabled;
			subdata[pos++] = timingBean.openHours;
			subdata[pos++] = timingBean.openMinutes;
			subdata[pos++] = timingBean.repeat;
		}

        byte[] data = makeFrame(pos, subdata);
        return data;
	}

	/**
	 * Copies the device MAC from bean.mac directly instead of converting the MAC string, so that
	 * array must hold at least six bytes; the payload is 17 bytes.
	 */
	public byte[] queryTimingCmd(CleanBodyBean bean){
		byte[] subdata = new byte[1024];
		int pos = 0;
		subdata[pos++] = (byte) 0x87; //消息唯一标识
		subdata[pos++] = 6;
		byte[] phoneMac = MyTools.strMacToByte(MyPhone.getWIFIMac()); //手机mac
		for (int i = 0; i < 6; i++) {
			subdata[pos++] = phoneMac[i];
		}
		subdata[pos++] = 6;
		for (int i = 0; i < 6; i++) {
			subdata[pos++] = bean.mac[i];
		}
		subdata[pos++] = 0x00;
		subdata[pos++] = 0x00;

		byte[] data = makeFrame(pos, subdata);
		return data;
	}

	/**
	 * Carries only the device MAC, with no phone MAC, and accepts any SmartDeviceBean.
	 */
	public UDPData setRegisterIDCmd(SmartDeviceBean bean,NetCallBack ncb){
		UDPData udpData = new UDPData();

		byte[] subdata = new byte[1024];
		int pos = 0;
		subdata[pos++] = (byte)0x89;
		subdata[pos++] = 6;
		byte[] deviceMac = MyTools.strMacToByte(bean.getSmartdevice_mac()); //设备mac
		for(int i=0; i<6; i++){
			subdata[pos++] = deviceMac[i];
		}
		// The register id uses the default charset, and its length is stored in one byte, so only
		// the low 8 bits of a longer length survive.
		byte[] registerID = ActivityMain.RegisterId.getBytes();
		subdata[pos++] = (byte) registerID.length;
		for (int i = 0; i < registerID.length; i++) {
			subdata[pos++] = registerID[i];
		}

        //是否设置语言
        subdata[pos++] = 1;
        //语言
        subdata[pos++] = 0;

		//设备名称
		byte[] name = null;
		try {
			name = bean.getSmartdevice_name().getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// As with the id, the name's byte count is cast to a single length byte.
		subdata[pos++] = (byte)name.length;
		for (int i = 0; i < name.length; i++) {
			subdata[pos++] = name[i];
		}

        udpData.mFunId = (byte)0x89;
        udpData.mSendData = makeFrame(pos, subdata);
        udpData.mSmartDevice = bean;
        udpData.mNetCallBack = ncb;
        return udpData;
	}

	/**
	 * Same body as setRegisterIDCmd but with id 0x8B, bean.mac and bean.name, and it returns bare
	 * bytes.
	 */
	public byte[] deleteRegisterIDCmd(CleanBodyBean bean){
		byte[] subdata = new byte[1024];
		int pos = 0;
		subdata[pos++] = (byte)0x8B;
		subdata[pos++] = 6;
		for(int i=0; i<6; i++){
			subdata[pos++] = bean.mac[i];
		}

		byte[] registerID = ActivityMain.RegisterId.getBytes();
		subdata[pos++] = (byte) registerID.length;
		for (int i = 0; i < registerID.length; i++) {
			subdata[pos++] = registerID[i];
		}

        //是否设置语言
        subdata[pos++] = 1;
        //语言
        subdata[pos++] = 0;

		//设备名称
		byte[] name = bean.name.getBytes(Charset.forName("GB2312"));
		// The name is encoded with GB2312, as in setRegisterIDCmd.
		subdata[pos++] = (byte)name.length;
		for (int i = 0; i < name.length; i++) {
			subdata[pos++] = name[i];
		}

		byte[] data = makeFrame(pos, subdata);
		return data;
	}

	/**
	 * Shared by all the single-value setters below: a 15-byte MAC header, then 0x00, 0x01 and one
	 * setting byte, giving an 18-byte payload and a 26-byte frame.
	 */
	public UDPData setRemoteCmd(CleanBodyBean bean,NetCallBack ncb){
		UDPData udpData = new UDPData();
        byte[] subdata = new byte[1024];
        int pos = 0;
        subdata[pos++] = (byte) 0x8D; //消息唯一标识
        subdata[pos++] = 6;
        byte[] phoneMac = MyTools.strMacToByte(MyPhone.getWIFIMac()); //手机mac
        for (int i = 0; i < 6; i++) {
            subdata[pos++] = phoneMac[i];
        }
        subdata[pos++] = 6;
        byte[] mac = MyTools.strMacToByte(bean.getSmartdevice_mac()); //设备mac
        for (int i = 0; i < 6; i++) {
            subdata[pos++] = mac[i];
        }
        subdata[pos++] = 0x00;
		subdata[pos++] = 0x01;
        subdata[pos++] = bean.model;

		udpData.mFunId = (byte)0x8D;
        udpData.mSendData = makeFrame(pos, subdata);
		udpData.mSmartDevice = bean;
		udpData.mNetCallBack = ncb;
		return udpData;
	}

    /**
     * Same layout with id 0x8F and temperatureSetting; mCmdMap maps 0x8F to 0x10.
     */
    public UDPData setTemperatureLevelCmd(CleanBodyBean bean,NetCallBack ncb){
        UDPData udpData = new UDPData();
        byte[] subdata = new byte[1024];
        int pos = 0;
        subdata[pos++] = (byte) 0x8F; //消息唯一标识
        subdata[pos++] = 6;
        byte[] phoneMac = MyTools.strMacToByte(MyPhone.getWIFIMac()); //手机mac
        for (int i = 0; i < 6; i++) {
            subdata[pos++] = phoneMac[i];
        }
        subdata[pos++] = 6;
        byte[] mac = MyTools.strMacToByte(bean.getSmartdevice_mac()); //设备mac
        for (int i = 0; i < 6; i++) {
            subdata[pos++] = mac[i];
        }
        subdata[pos++] = 0x00;
		subdata[pos++] = 0x01;
        subdata[pos++] = bean.temperatureSetting;

		udpData.mFunId = (byte)0x8F;
        udpData.mSendData = makeFrame(pos, subdata);
		udpData.mSmartDevice = bean;
		udpData.mNetCallBack = ncb;
		return udpData;
    }

    /**
     * Same layout with id 0x91 and traffic; mCmdMap maps it to 0x12.
     */
    public UDPData setTrafficLevelCmd(CleanBodyBean bean,NetCallBack ncb){
        UDPData udpData = new UDPData();
        byte[] subdata = new byte[1024];
        int pos = 0;
        subdata[pos++] = (byte) 0x91; //消息唯一标识
        subdata[pos++] = 6;
        byte[] phoneMac = MyTools.strMacToByte(MyPhone.getWIFIMac()); //手机mac
        for (int i = 0; i < 6; i++) {
            subdata[pos++] = phoneMac[i];
        }
        subdata[pos++] = 6;
        byte[] mac = MyTools.strMacToByte(bean.getSmartdevice_mac()); //设备mac
        for (int i = 0; i < 6; i++) {
            subdata[pos++] = mac[i];
        }
        subdata[pos++] = 0x00;
		subdata[pos++] = 0x01;
        subdata[pos++] = bean.traffic;

		udpData.mFunId = (byte)0x91;
        udpData.mSendData = makeFrame(pos, subdata);
		udpData.mSmartDevice = bean;
		udpData.mNetCallBack = ncb;
		return udpData;
    }

    /**
     * Same layout with id 0x93 and windTemperature; mCmdMap maps it to 0x14.
     */
    public UDPData setWindLevelCmd(CleanBodyBean bean,NetCallBack ncb){
        UDPData udpData = new UDPData();
        byte[] subdata = new byte[1024];
        int pos = 0;
        subdata[pos++] = (byte) 0x93; //消息唯一标识
        subdata[pos++] = 6;
        byte[] phoneMac = MyTools.strMacToByte(MyPhone.getWIFIMac()); //手机mac
        for (int i = 0; i < 6; i++) {
            subdata[pos++] = phoneMac[i];
        }
        subdata[pos++] = 6;
        byte[] mac = MyTools.strMacToByte(bean.getSmartdevice_mac()); //设备mac
        for (int i = 0; i < 6; i++) {
            subdata[pos++] = mac[i];
        }
        subdata[pos++] = 0x00;
		subdata[pos++] = 0x01;
        subdata[pos++] = bean.windTemperature;

		udpData.mFunId = (byte)0x93;
        udpData.mSendData = makeFrame(pos, subdata);
		udpData.mSmartDevice = bean;
		udpData.mNetCallBack = ncb;
		return udpData;
    }

    /**
     * Same layout with id 0x95 and seatTemperature; mCmdMap maps it to 0x16.
     */
    public UDPData setSeatLevelCmd(CleanBodyBean bean,NetCallBack ncb){
        UDPData udpData = new UDPData();
        byte[] subdata = new byte[1024];
        int pos = 0;
        subdata[pos++] = (byte) 0x95; //消息唯一标识
        subdata[pos++] = 6;
        byte[] phoneMac = MyTools.strMacToByte(MyPhone.getWIFIMac()); //手机mac
        for (int i = 0; i < 6; i++) {
            subdata[pos++] = phoneMac[i];
        }
        subdata[pos++] = 6;
        byte[] mac = MyTools.strMacToByte(bean.getSmartdevice_mac()); //设备mac
        for (int i = 0; i < 6; i++) {
            subdata[pos++] = mac[i];
        }
        subdata[pos++] = 0x00;
		subdata[pos++] = 0x01;
        subdata[pos++] = bean.seatTemperature;


		udpData.mFunId = (byte)0x95;
        udpData.mSendData = makeFrame(pos, subdata);
		udpData.mSmartDevice = bean;
		udpData.mNetCallBack = ncb;
		return udpData;
    }

	/**
	 * Same layout with id 0x97 and location; mCmdMap maps it to 0x18.
	 */
	public UDPData setLocationCmd(CleanBodyBean bean,NetCallBack ncb){
		UDPData udpData = new UDPData();
        byte[] subdata = new byte[1024];
        int pos = 0;
        subdata[pos++] = (byte) 0x97; //消息唯一标识
        subdata[pos++] = 6;
        byte[] phoneMac = MyTools.strMacToByte(MyPhone.getWIFIMac()); //手机mac
        for (int i = 0; i < 6; i++) {
            subdata[pos++] = phoneMac[i];
        }
        subdata[pos++] = 6;
        byte[] mac = MyTools.strMacToByte(bean.getSmartdevice_mac()); //设备mac
        for (int i = 0; i < 6; i++) {
            subdata[pos++] = mac[i];
        }
        subdata[pos++] = 0x00;
		subdata[pos++] = 0x01;
        subdata[pos++] = bean.location;

		udpData.mFunId = (byte)0x97;
        udpData.mSendData = makeFrame(pos, subdata);
		udpData.mSmartDevice = bean;
		udpData.mNetCallBack = ncb;
		return udpData;
	}

	/**
	 * Same layout with id 0x99 and lightSetting; mCmdMap maps it to 0x1A.
	 */
	public UDPData setLightCmd(CleanBodyBean bean,NetCallBack ncb){
		UDPData udpData = new UDPData();
        byte[] subdata = new byte[1024];
        int pos = 0;
        subdata[pos++] = (byte) 0x99; //消息唯一标识
        subdata[pos++] = 6;
        byte[] phoneMac = MyTools.strMacToByte(MyPhone.getWIFIMac()); //手机mac
        for (int i = 0; i < 6; i++) {
            subdata[pos++] = phoneMac[i];
        }
        subdata[pos++] = 6;
        byte[] mac = MyTools.strMacToByte(bean.getSmartdevice_mac()); //设备mac
        for (int i = 0; i < 6; i++) {
            subdata[pos++] = mac[i];
        }
        subdata[pos++] = 0x00;
		subdata[pos++] = 0x01;
        subdata[pos++] = bean.lightSetting;


		udpData.mFunId = (byte)0x99;
        udpData.mSendData = makeFrame(pos, subdata);
		udpData.mSmartDevice = bean;
		udpData.mNetCallBack = ncb;
		return udpData;
	}

	/**
	 * Returns null when checkData fails; otherwise it builds a new UDPData that reuses the
	 * received bytes and source IP.
	 */
	public UDPData analysisRecvData(UDPData recvData, SystemCenter.NetType netType) {
		byte[] recv = (byte[]) recvData.mRecvData;
		UDPData data = null;
		if (checkData(recv)) {
			data = new UDPData();
			// Index 5 is the first payload byte, after the two heads, the symbol and the two
			// length bytes.
			byte fun = recv[5];
			switch (netType) {
				case GLOBAL:
					// For GLOBAL traffic the high bit is cleared, so 0x81 becomes 0x01, matching
					// the values stored in mCmdMap.
					fun = (byte) (fun & 0x7F);
					break;
				default:
					break;
			}
			CleanBodyBean tmp = new CleanBodyBean();
			// Indices 7 to 12 follow the MAC-length byte at index 6 in the layout the builders
			// write.
			tmp.set_mac(MyTools.getPartData(recv, ACK_MAC_POS_S, ACK_MAC_POS_E));

			SmartDeviceBean sdb = new SmartDeviceBean();
			byte deviceType = recv[2];
			// checkData has already required index 2 to equal deviceSymbol, so this case is the
			// one taken.
			switch (deviceType) {
				case deviceSymbol:
					sdb.setSmartType(SmartDeviceBean.SmartDeviceType.CLEANBODY);
					break;
				default:
					break;
			}
			sdb.setSmartdevice_mac(tmp.getSmartdevice_mac());
			sdb.setSmartdevice_ip(recvData.mSrcIp);
			data.mSmartDevice = sdb;
			data.mFunId = fun;
			data.mRecvData = recvData.mRecvData;
			data.mSrcIp = recvData.mSrcIp;
		}
		return data;
	}

	private boolean checkData(byte[] data) {
		boolean ret = false;
		// Frames no longer than index 12 are rejected before any index is read.
		if (data == null || data.length <= ACK_MAC_POS_E) {
			MyRecord.RecordError("长度不对",this);
			return false;
		}
		int len = data.length;
		if (data[0] == head && data[1] == head && data[2] == deviceSymbol && data[len - 1] == tail && data[len - 2] == tail) {
			// A 24-byte frame passes only if it declares 24 - 9 + 1 = 16 payload bytes.
			if (len - PACKETMINLEN + 1 != ((data[3] & 0xFF) + (data[4] & 0xFF) * 256)) {
				MyRecord.RecordError("长度不对",this);
			} else {
				ret = true;
			}
		} else {
			MyRecord.RecordError("帧封装不对",this);
		}
		return ret;
	}
}
