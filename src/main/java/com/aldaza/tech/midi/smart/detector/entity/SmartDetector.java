/*
 * Holds one detector's state on top of the shared device bean: a six-byte address kept in step
 * with the bean's string address, an online flag, and a nested set of latest sensor readings.
 * Incoming frames are parsed in place. setOnlineSate reads one flag byte, setmDetectorParams cuts
 * a fixed slice and hands it to DetectorParams, and setNamePwdSsid decodes length-prefixed
 * password, name and SSID fields into the bean's fields.
 */
package com.aldaza.tech.midi.smart.detector.entity;

import cn.l15.smart_home_library.db.SmartDeviceBean;

import com.aldaza.tech.midi.smart.utils.MyTools;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class SmartDetector extends SmartDeviceBean implements Serializable {
    private static final long serialVersionUID = 3690130640119132301L;
    public DetectorParams mDetectorParams;//参数信息

    public enum DetectorLevel {
        LEVEL1, LEVEL2, LEVEL3, LEVEL4, LEVEL5;
    }

    /**
     * Six zero bytes until setMacStr or set_mac replaces it; both setters also update
     * smartdevice_mac, so the byte and string forms match.
     */
    private byte[] mMac;//6字节，本机地址
    private boolean mOnline;//true：在线；false：不在线


    public SmartDetector() {
        init();
    }

    private void init() {
        mMac = new byte[6];
        mOnline = false;
        mDetectorParams = new DetectorParams();
    }

    public void setMacStr(String macStr) {
        smartdevice_mac = macStr;
        mMac = MyTools.strMacToByte(smartdevice_mac);
    }

    public boolean ismOnline() {
        return mOnline;
    }

    public void setmOnline(boolean mOnline) {
        this.mOnline = mOnline;
    }

    public byte[] getMac() {
        return mMac;
    }

    public String get_workStateStr() {
        return workStateToString();
    }

    private String workStateToString() {
        return mOnline ? "在线" : "不在线";
    }

    public void set_mac(byte[] _Mac) {
        mMac = _Mac;
        smartdevice_mac = MyTools.byteMacToString(mMac);
    }

    /**
     * The flag is the seventh byte from the end, whatever the frame length; any non-zero value
     * means online.
     */
    public void setOnlineSate(byte[] data) {
        mOnline = data[data.length - 7] == 0 ? false : true;
    }

    /**
     * Cuts indexes 14 to 26; DetectorParams skips slices under 13 bytes and keeps the old
     * readings.
     */
    public void setmDetectorParams(byte[] data) {
        byte[] mData = MyTools.getPartData(data, 14, 26);
        mDetectorParams.setmDetectorParams(mData);
    }

    /**
     * Reads password, name and SSID in that order, each as a length byte followed by its bytes. A
     * password length other than 6 or 0 stops parsing before name and SSID. Example: {0, 3, 'a',
     * 'b', 'c', 0} gives password "", name "abc", SSID "".
     */
    public void setNamePwdSsid(byte[] data) {
        if (data == null || data.length < 2) {
            return;
        }
        int i = 0;
        int len = data[i++];
        if (len == 6) {
            smartdevice_pwd = new String(MyTools.getPartData(data, i, i + len - 1));
            i += len;
        } else if (len == 0) {
            smartdevice_pwd = "";
        } else return;

        len = data[i++];
        if (len > 0) {
            try {
                // Only the name is decoded as GB2312; password and SSID use the default charset.
                smartdevice_name = new String(MyTools.getPartData(data, i, i + len - 1), "GB2312");
                i += len;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            smartdevice_name = "";
        }

        len = data[i++];
        if (len > 0) {
            smartdevice_ssid = new String(MyTools.getPartData(data, i, i + len - 1));
        } else {
            smartdevice_ssid = "";
        }
    }

    public class DetectorParams {
        public int mPm2_5 = 0;//PM2.5当前数值
        public int mJiaQuan = 0;//甲醛当前数值
        public int mVoc = 0;//VOC当前数值
        public float mTmp = 0;//温度当前数值
        public int mWater = 0;//湿度当前数值
        public int mVol = 0;//电池电压当前数值
        public int mLevel = 1;//当前 PM2.5等级

        /**
         * As an inner (non-static) class, this writes the enclosing detector's mMac and
         * smartdevice_mac.
         */
        public void set_mac(byte[] _Mac) {
            mMac = _Mac;
            smartdevice_mac = MyTools.byteMacToString(mMac);
        }

        /**
         * Expects six two-byte values in field order, then one level byte: 13 bytes in all.
         */
        public void setmDetectorParams(byte[] data) {
            if (data == null || data.length < 13) {
                return;
            }
            int i = 0;
            mPm2_5 = MyTools.getInt2(data[i++], data[i++]);
            mJiaQuan = MyTools.getInt2(data[i++], data[i++]);
            mVoc = MyTools.getInt2(data[i++], data[i++]);
            // Temperature arrives in tenths: a raw 235 becomes 23.5.
            mTmp = (float) (MyTools.getShort(data[i++], data[i++]) / 10.0);
            mWater = MyTools.getInt2(data[i++], data[i++]);
            mVol = MyTools.getInt2(data[i++], data[i++]);
            mLevel = data[i++];
        }

        /**
         * 设备上传的等级码 1、3、5、7、9 依次对应 LEVEL1 ~ LEVEL5，其他值按 LEVEL1 处理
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
                default:
                    break;
            }
            return level;
        }
    }
}
