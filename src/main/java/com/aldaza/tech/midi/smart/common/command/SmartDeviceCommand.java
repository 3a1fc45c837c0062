/*
 * Reads raw received packets. getRecvDataType maps the third byte to a SmartDeviceBean type.
 * analysisRecvData takes a 16-byte packet, builds a SmartDeviceBean from six of its bytes and the
 * sender's IP address, and wraps it in a new UDPData. Input that fails either method's checks
 * yields null.
 */
package com.aldaza.tech.midi.smart.common.command;

import cn.l15.smart_home_library.db.SmartDeviceBean;

import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.net.UDPData;
import com.aldaza.tech.midi.smart.utils.MyTools;

public class SmartDeviceCommand {

    public SmartDeviceBean.SmartDeviceType getRecvDataType(byte[] recv) {
        SmartDeviceBean.SmartDeviceType type = null;
        // A null array, or one with fewer than three bytes, returns null. So does a third byte not
        // listed below.
        if (recv != null && recv.length > 2) {
            byte deviceType = recv[2];
            switch (deviceType) {
                // The cast is needed because 0xFE as an int literal is 254, above the byte maximum
                // of 127.
                case (byte) 0xFE:
                    type = SmartDeviceBean.SmartDeviceType.NONE;
                    break;
                case 0x05:
                    type = SmartDeviceBean.SmartDeviceType.PLUG;
                    break;
                case 0x06:
                    type = SmartDeviceBean.SmartDeviceType.DETECTOR;
                    break;
                case 0x07:
                    type = SmartDeviceBean.SmartDeviceType.AIR;
                    break;
                case 0x08:
                    type = SmartDeviceBean.SmartDeviceType.O2;
                    break;
                case 0x09:
                    type = SmartDeviceBean.SmartDeviceType.PLUG86;
                    break;
                case 0x0A:
                    type = SmartDeviceBean.SmartDeviceType.WARM;
                    break;
                case 0x0B:
                    type = SmartDeviceBean.SmartDeviceType.WALLSWITCH;
                    break;
                case 0x0C:
                    type = SmartDeviceBean.SmartDeviceType.CLEANWATER;
                    break;
                case 0x0D:
                    type = SmartDeviceBean.SmartDeviceType.CLEANBODY;
                    break;
            }
        }
        return type;
    }

    public UDPData analysisRecvData(UDPData recvData, SystemCenter.NetType netType) {
        UDPData u = null;
        byte[] recv = (byte[]) recvData.mRecvData;
        // Only packets of exactly 16 bytes are parsed; any other length, or a null payload,
        // returns null. mRecvData must hold a byte array, or the cast throws ClassCastException.
        if (recv != null && recv.length == 16) {
            u = new UDPData();
            SmartDeviceBean sdb = new SmartDeviceBean();
            // Bytes 7 through 12, six in all, are turned into the MAC text.
            byte[] mac = {recv[7], recv[8], recv[9], recv[10], recv[11], recv[12]};
            sdb.setSmartdevice_mac(MyTools.byteMacToString(mac));
            sdb.setSmartdevice_ip(recvData.mSrcIp);
            u.mSmartDevice = sdb;
            // The new UDPData keeps the original payload and source IP and sets mFunId to -2.
            u.mFunId = -2;
            u.mRecvData = recvData.mRecvData;
            u.mSrcIp = recvData.mSrcIp;
        }
        return u;
    }
}
