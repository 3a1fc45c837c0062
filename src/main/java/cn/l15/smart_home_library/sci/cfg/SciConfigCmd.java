/*
 * Builds the byte sequences a phone sends to configure an SCI device's WiFi SSID, password, server
 * address, port, device password and sharing flag, and parses the device's acknowledgement. The
 * getModifyCmd variants append each setting to the shared mCmdBuff as one frame: two HEAD bytes,
 * SETTINGFUN, a little-endian length covering the type byte and payload, the type, the payload, a
 * one-byte checksum and two END bytes. getConfigCmdsString2 returns one array holding those
 * frames. getConfigCmdsString returns the frame block padded to 1303 bytes, followed by
 * zero-filled arrays whose lengths carry the SSID and password characters and a running XOR value.
 * Both reuse the same list and buffer, so each call clears the previous result.
 */
package cn.l15.smart_home_library.sci.cfg;

import android.util.Log;

import java.util.ArrayList;

/**
 * SCI设备配置WIFI,SSID/PWD/服务器地址设置
 * 
 *
 */
public class SciConfigCmd {

	/**
	 * Frames are written from index mCmdLen; all frames of one call must fit in 1303 bytes, or a
	 * write throws ArrayIndexOutOfBoundsException.
	 */
	private byte[] mCmdBuff = new byte[1303];
	private int mCmdLen = 0;
	private static final int DEF_PRO = 2;
	/**
	 * Fixed overhead of every frame: three header bytes, two length bytes, the checksum and two
	 * END bytes, so a frame's total size is its length field plus 8.
	 */
	private static final byte PACKETMINLEN = 8;
	// 命令定义
	public static final byte SETTINGFUN = (byte) 0xfe;

	// 参数定义
	public static final byte SSIDCMD = (byte) 1; // SSID命令
	public static final byte PWDCMD = (byte) 2; // 密码命令
	public static final byte IPCMD = (byte) 3; // IP命令
	public static final byte PROCMD = (byte) 4;// 协议命令
	public static final byte SETTINGPORT = (byte) 7; // 端口号设置命令
	public static final byte CONFIGACK = (byte) 8; // 接收回复
	public static final byte DEVICE_PWD = (byte) 11; // 设备密码设置
	public static final byte SHARED = (byte) 12; // 智能插座，共享标志
	public static final byte DEVICE_MAC = (byte) 16; // Sci设备mac

	public static byte HEAD = 0x24;
	public static byte END = 0x23;

	/**
	 * Running XOR threaded through the length-encoded arrays; getConfigCmdsString resets it to 23
	 * so results do not depend on earlier calls.
	 */
	private int crc = 23;

	/**
	 * Offsets added to a character value or to crc to get an array length. These are static, so
	 * every instance shares them, and each getConfigCmdsString call resets them.
	 */
	private static int asciiType = 768;
	private static int crcType = 512;

	/**
	 * Handed to callers as is rather than copied, so the next call on this instance clears a list
	 * a caller may still hold.
	 */
	private ArrayList<Object> mlist = new ArrayList<Object>();

	private String TAG = "SciConfigCmd";

	public ArrayList<Object> getConfigCmdsString(String ssidName,
			String ssidPwd, String serverIp, int port, String deviecePwd,
			boolean shared) {
		mlist.clear();
		asciiType = 768;
		crcType = 512;
		crc = 23;
		// Adds mCmdBuff itself, not a copy, as the first element.
		getFrame1303(ssidName, ssidPwd, serverIp, port, deviecePwd, shared);
		getFrameNull(1402);
		getFrameNull(1346);
		// crc chains through these four calls in this order, so reordering them changes every
		// later crc array length.
		getSSIDLen(ssidName);
		getSSIDName(ssidName);
		getSSIDPwdLen(ssidPwd);
		getSSIDPwdName(ssidPwd);
		return mlist;
	}

	public ArrayList<Object> getConfigCmdsString2(String ssidName,
			String ssidPwd, String serverIp, int port, String deviecePwd,byte[] mac,
			boolean shared) {
		mlist.clear();
		// Restarts writing at index 0, overwriting frames left by an earlier call.
		mCmdLen = 0;
		getModifyCmd(SSIDCMD, ssidName);
		getModifyCmd(PWDCMD, ssidPwd);
		getModifyCmd(IPCMD, serverIp);
		getModifyCmd(DEVICE_PWD, deviecePwd);
		getModifyCmd3(DEVICE_MAC, mac);
		if (shared) {
			getModifyCmd2(SHARED, (byte) 0x01);
		} else {
			getModifyCmd2(SHARED, (byte) 0x00);
		}
		StringBuffer tmp = new StringBuffer();
		// The PROCMD payload is the single char 0x02, giving a length field of 2 and a checksum of
		// 0x02.
		tmp.append((char) (0x02));
		getModifyCmd(PROCMD, tmp.toString());
		getModifyCmd(SETTINGPORT, (short) 3, port);
		// Copies only the bytes written in this call, so leftovers from a longer earlier build are
		// excluded.
		byte[] cmd = new byte[mCmdLen];
		for (int i = 0; i < mCmdLen; i++) {
			cmd[i] = mCmdBuff[i];
		}
		mlist.add(cmd);
		return mlist;
	}

	// 处理SSID密码字符
	private void getSSIDPwdName(String pwd) {
		// An empty password adds nothing and leaves crc unchanged; a null password throws
		// NullPointerException.
		if (pwd.length() > 0) {
			int len = pwd.length();
			int mdata;
			boolean flag = false;
			int mlen, jlen;

			for (int n = 0; n < len; n++) {
				mdata = (int) pwd.charAt(n);
				if (flag == false) {
					mdata &= 0x7f;
				} else {
					mdata |= 0x80;
				}
				if (flag == false) {
					flag = true;
				} else {
					flag = false;
				}
				mlen = mdata + asciiType;
				final byte[] mbuffer = new byte[mlen];
				for (int m = 0; m < mlen; m++) {
					mbuffer[m] = 0;
				}
				mlist.add(mbuffer);
				crc ^= mdata;
				jlen = crc + crcType;
				final byte[] nbuffer = new byte[jlen];
				for (int j = 0; j < jlen; j++) {
					nbuffer[j] = 0;
				}
				mlist.add(nbuffer);
			}
		}
	}

	// 处理配置的密码
	private void getSSIDPwdLen(String pwd) {
		// Appends a pair of arrays: pwd.length()+768 bytes, then crc+512 bytes after XORing the
		// length into crc.
		if (pwd.length() > 0) {
			int len = pwd.length() + asciiType;
			byte[] mbuffer = new byte[len];
			for (int n = 0; n < len; n++) {
				mbuffer[n] = 0;
			}
			mlist.add(mbuffer);
			crc ^= pwd.length();
			int mlen = crc + crcType;
			byte[] nbuffer = new byte[mlen];
			for (int m = 0; m < mlen; m++) {
				nbuffer[m] = 0;
			}
			mlist.add(nbuffer);
		}
	}

	// 用于取高位与加密
	private void getSSIDName(String ssid) {
		int len = ssid.length();
		int mdata;
		boolean flag = false;
		int mlen, jlen;

		for (int n = 0; n < len; n++) {
			mdata = (int) ssid.charAt(n);

			System.out.println("ASC" + mdata);

			// Even positions clear bit 7 and odd positions set it. For SSID "ab", crc is 21 after
			// getSSIDLen; 'a' gives 97, so 865 bytes, then crc 21^97 = 116, so 628 bytes. 'b'
			// gives 98|0x80 = 226, so 994 bytes, then crc 116^226 = 150, so 662 bytes.
			if (flag == false) {
				mdata &= 0x7f;
			} else {
				mdata |= 0x80;
			}
			if (flag == false) {
				flag = true;
			} else {
				flag = false;
			}
			mlen = mdata + asciiType;
			final byte[] mbuffer = new byte[mlen];
			for (int m = 0; m < mlen; m++) {
				mbuffer[m] = 0;
			}
			mlist.add(mbuffer);
			crc ^= mdata;
			jlen = crc + crcType;
			final byte[] nbuffer = new byte[jlen];
			for (int j = 0; j < jlen; j++) {
				nbuffer[j] = 0;
			}
			mlist.add(nbuffer);
		}
	}

	// SSID长度帧及CRC配置码
	private void getSSIDLen(String ssid) {
		// The offset here is DEF_PRO*100 = 200 instead of asciiType. There is no empty check, so
		// an empty SSID still adds a 200-byte array. A 4-char SSID gives 204 bytes, then crc 23^4
		// = 19 gives 531 bytes.
		int len = ssid.length() + (DEF_PRO * 100);
		byte[] mbuffer = new byte[len];
		int n;
		for (n = 0; n < len; n++) {
			mbuffer[n] = 0;
		}
		mlist.add(mbuffer);
		crc ^= ssid.length();
		int mlen = crc + crcType;
		byte[] nbuffer = new byte[mlen];
		for (n = 0; n < mlen; n++) {
			nbuffer[n] = 0;
		}
		mlist.add(nbuffer);
	}

	/**
	 * 初始化命令
	 * 
	 * @param ssidName
	 * @param ssidPwd
	 * @param serverIp
	 * @param port
	 * @param deviecePwd
	 * @param shared
	 */
	public void getFrame1303(String ssidName, String ssidPwd, String serverIp,
			int port, String deviecePwd, boolean shared) {
		// Resets the write index, so this public method also discards frames from any earlier
		// build.
		mCmdLen = 0;
		int len = 1303;
		getModifyCmd(SSIDCMD, ssidName);
		getModifyCmd(PWDCMD, ssidPwd);
		getModifyCmd(IPCMD, serverIp);
		getModifyCmd(DEVICE_PWD, deviecePwd);
		if (shared) {
			getModifyCmd2(SHARED, (byte) 0x01);
		} else {
			getModifyCmd2(SHARED, (byte) 0x00);
		}
		StringBuffer tmp = new StringBuffer();
		tmp.append((char) (0x02));
		getModifyCmd(PROCMD, tmp.toString());
		getModifyCmd(SETTINGPORT, (short) 0x03, port);

		System.out.println("mCmdlen" + mCmdLen);
		// Pads with zeros to exactly 1303 bytes; the array added to the list is the buffer itself.
		int mlen = len - mCmdLen;
		for (int i = 0; i < mlen; i++) {
			mCmdBuff[mCmdLen++] = 0;
		}
		mlist.add(mCmdBuff);
	}

	private void getFrameNull(int num) {
		byte[] buffer = new byte[num];
		for (int n = 0; n < num; n++) {
			buffer[n] = 0;
		}
		mlist.add(buffer);
	}

	// 分析配置,返回的是配置时插座经过网关的MAC,包头+状态确认
	public SciConfigureUDPSocket.Module analysisCfgSSACK(byte[] data) {
		Log.e(TAG, "分析配置插座返回");
		// Returns null when checkData rejects the packet; otherwise the MAC is read from bytes 6
		// to 11, just after the type byte at index 5.
		SciConfigureUDPSocket.Module m = null;
		if (checkData(data, CONFIGACK)) {
			m = new SciConfigureUDPSocket.Module();
			m.mac = byteMacToString(getSSMac(data, 6));
		}
		return m;
	}


	// /////////////////////////////配置命令/////////////////////////
	private void appendHead() {
		mCmdBuff[mCmdLen++] = HEAD;
		mCmdBuff[mCmdLen++] = HEAD;
		mCmdBuff[mCmdLen++] = SETTINGFUN;
	}

	private void appendEnd() {
		mCmdBuff[mCmdLen++] = END;
		mCmdBuff[mCmdLen++] = END;

	}

	private void appendCheckSum(String content) {
		if (content != null) {
			mCmdBuff[mCmdLen++] = getCheckSum(content);
		} else {
			mCmdBuff[mCmdLen++] = 0;
		}
	}

	private void getModifyCmd(byte type, short len, int port) {
		appendHead();
		// Length is stored low byte first, as checkData expects when reading replies.
		byte high = (byte) (len >> 8);
		byte low = (byte) (len & 0xff);
		mCmdBuff[mCmdLen++] = (byte) low;
		mCmdBuff[mCmdLen++] = (byte) high;
		mCmdBuff[mCmdLen++] = (byte) type;
		// The port also goes low byte first, e.g. 8080 = 0x1F90 becomes 0x90, 0x1F; the checksum
		// slot is written as 0.
		mCmdBuff[mCmdLen++] = (byte) (port & 0xff);
		mCmdBuff[mCmdLen++] = (byte) ((port & 0xff00) >> 8);
		appendCheckSum(null);
		appendEnd();
	}

	private void getModifyCmd(byte type, String content) {
		appendHead();
		int len;
		if (content != null) {
			// The length counts the type byte plus one byte per char, and each char is written as
			// its low 8 bits. For example, SSID "ab" gives 24 24 FE 03 00 01 61 62 03 23 23, where
			// 03 is 0x61^0x62. Null content gives length 1 and checksum 0.
			len = 1 + content.length();
		} else {
			len = 1;
		}
		byte high = (byte) (len >> 8);
		byte low = (byte) (len & 0xff);
		mCmdBuff[mCmdLen++] = (byte) low;
		mCmdBuff[mCmdLen++] = (byte) high;
		mCmdBuff[mCmdLen++] = (byte) type;
		if (content != null) {
			for (int i = 0; i < content.length(); i++) {
				mCmdBuff[mCmdLen++] = (byte) content.charAt(i);
			}
		}
		appendCheckSum(content);
		appendEnd();
	}

	private void getModifyCmd3(byte type, byte[] mac) {
		appendHead();
		int len;
		// Every array byte is counted, so a 6-byte MAC gives a length field of 7; a null mac
		// throws NullPointerException.
		len = 1 + mac.length;
		byte high = (byte) (len >> 8);
		byte low = (byte) (len & 0xff);
		mCmdBuff[mCmdLen++] = (byte) low;
		mCmdBuff[mCmdLen++] = (byte) high;
		mCmdBuff[mCmdLen++] = (byte) type;
		for (int i = 0; i < mac.length; i++) {
			mCmdBuff[mCmdLen++] = mac[i];
		}
		mCmdBuff[mCmdLen++] = (byte) 0; // CRC 校验
		appendEnd();
	}

	private void getModifyCmd2(byte type, byte content) {
		appendHead();
		byte high = (byte) 0;
		byte low = (byte) 2;
		mCmdBuff[mCmdLen++] = (byte) low;
		mCmdBuff[mCmdLen++] = (byte) high;
		mCmdBuff[mCmdLen++] = (byte) type;
		// The second copy fills the checksum slot; a one-byte XOR checksum equals that byte, so
		// the layout matches the other frames.
		mCmdBuff[mCmdLen++] = content;
		mCmdBuff[mCmdLen++] = content;
		appendEnd();
	}

	// /////////////////////////CRC校验码//////////////////////////
	private byte getCheckSum(String str) {
		// XOR of the low 8 bits of each char; null or empty input gives 0.
		byte checkSum = 0;
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				checkSum ^= (byte) (str.charAt(i));
			}
		}
		return checkSum;
	}

	// ////////////////////分析回复包/////////////////////////////////////////
	private byte[] getSSMac(byte buffer[], int pos) {
		byte[] mac = new byte[6];
		// Returns six zero bytes when the buffer is null or ends before pos+6.
		if (buffer == null || buffer.length < pos + 6) {
			return mac;
		}
		for (int i = 0; i < mac.length; i++) {
			mac[i] = buffer[i + pos];
		}
		return mac;
	}

	// 数据包验证检测（设备回复的包头长度固定，CMD，datalen,MAC
	private boolean checkData(byte[] data, byte cmdType) {
		// Anything under 8 bytes cannot hold the header, length and END bytes.
		if (data == null || data.length < PACKETMINLEN) {
			Log.e(TAG, "配置接收数据包为空或者长度不够");
			return false;
		}
		int len = data.length;
		if (data[0] != HEAD || data[1] != HEAD || data[2] != SETTINGFUN
				|| data[5] != cmdType || data[len - 1] != END
				|| data[len - 2] != END) {
			Log.e(TAG, "帧封装不对");
			return false;
		}
		// The little-endian length in bytes 3 and 4 must equal the packet size minus 8; for
		// example, a 14-byte reply needs 06 00 there.
		if ((len - PACKETMINLEN) != ((data[3] & 0xFF) + (data[4] & 0xFF) * 256)) {
			Log.e(TAG, "长度不对");
			return false;
		}
		return true;
	}

	private String byteMacToString(byte mMac[]) {
		StringBuffer sb = new StringBuffer();
		// Formats exactly six bytes; a shorter array throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 6; i++) {
			sb.append(byteToHex(mMac[i]));
			if (i < 5)
				sb.append(":");
		}
		return sb.toString();
	}

	private String byteToHex(byte val) {
		StringBuffer sb = new StringBuffer();
		if (val < 0) {
			val = (byte) (val + 0x100);
		}
		// Masking with 0xff maps the byte to 0..255, and Integer.toHexString gives lowercase
		// digits padded to two: 0x0A becomes "0a", -1 becomes "ff".
		String temp = Integer.toHexString(val & 0xff);
		if (temp.length() < 2) {
			sb.append("0");
		}
		sb.append(temp);
		return sb.toString();
	}

}
