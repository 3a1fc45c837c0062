/*
 * Holds a repeating on/off cycle for the plug: an open period and a close period, each stored as
 * hour and minute bytes, plus a flag choosing which period comes first. setCycle and
 * setCycleFromAll decode a device reply into these fields and mark the task available. getCmd
 * encodes the fields into an 8-byte frame with each period in minutes, and toString and the
 * show-time getters render them for the UI. isTimeLegal requires both periods to be nonzero, and
 * toString reports the task invalid otherwise.
 */
package com.aldaza.tech.midi.smart.plug.entity;

import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;

/**
 * cycle wrok task
 */
public class IntervalTask {
    private boolean mEnabled;
    /**
     * A value of 1 means the open period runs first, and toString treats any other value as close
     * first.
     */
    private byte mFirstDo;
    private byte mOpenHour;
    private byte mOpenMinute;
    private byte mCloseHour;
    private byte mCloseMinute;
    private boolean mAvaliable;//is availablagbe for changing

    public IntervalTask() {
        init();
    }

    /**
     * Copies every field so that edits to the new object leave cc unchanged.
     */
    public IntervalTask(IntervalTask cc) {
        init();

        mEnabled = cc.ismEnabled();
        mFirstDo = cc.getmFirstDo();
        mOpenHour = cc.getmOpenHour();
        mOpenMinute = cc.getmOpenMinu();
        mCloseHour = cc.getmCloseHour();
        mCloseMinute = cc.getmCloseMinu();
        mAvaliable = cc.ismAvaliable();

    }

    private void init() {
        mEnabled = false;
        // Defaults to 1, open first, with both periods at zero, so a fresh task fails isTimeLegal.
        mFirstDo = 1;
        mOpenHour = 0;
        mOpenMinute = 0;
        mCloseHour = 0;
        mCloseMinute = 0;
        mAvaliable = false;
    }

    public boolean ismAvaliable() {
        return mAvaliable;
    }

    public void setmAvaliable(boolean mAvaliable) {
        this.mAvaliable = mAvaliable;
    }

    public byte getmOpenHour() {
        return mOpenHour;
    }

    public void setmOpenHour(byte mOpenHour) {
        this.mOpenHour = mOpenHour;
    }

    public byte getmCloseHour() {
        return mCloseHour;
    }

    public void setmCloseHour(byte mCloseHour) {
        this.mCloseHour = mCloseHour;
    }

    public byte getmOpenMinu() {
        return mOpenMinute;
    }

    public void setmOpenMinu(byte mOpenMinu) {
        this.mOpenMinute = mOpenMinu;
    }

    public byte getmCloseMinu() {
        return mCloseMinute;
    }

    public void setmCloseMinu(byte mCloseMinu) {
        this.mCloseMinute = mCloseMinu;
    }

    public boolean ismEnabled() {
        return mEnabled;
    }

    public void setmEnabled(boolean mEnabled) {
        this.mEnabled = mEnabled;
    }

    public byte getmFirstDo() {
        return mFirstDo;
    }

    public void setmFirstDo(byte mFirstDo) {
        this.mFirstDo = mFirstDo;
    }

    /**
     * judge if cycle work task valible
     */
    public boolean isTimeLegal() {
        boolean res = true;
        // Both periods must be nonzero, so 1:00 open with 0:00 close is rejected.
        if ((mOpenHour == 0) && (mOpenMinute == 0)) {
            res = false;
        }
        if ((mCloseHour == 0) && (mCloseMinute == 0)) {
            res = false;
        }

        return res;
    }

    /**
     * interval work task
     */
    public byte[] getCmd() {
        int index = 0;
        // Layout: command byte 1, the first-do flag, marker 2 followed by the close period in
        // minutes as two bytes from MyTools.getByte2, then marker 2 followed by the open period in
        // the same form. A close period of 1:30 is sent as 90.
        byte cmdbuffer[] = new byte[8];
        int timeRemainClose = mCloseHour * 60 + mCloseMinute;//close interval in minutes
        int timeRemainOpen = mOpenHour * 60 + mOpenMinute;

        cmdbuffer[index++] = 1;// set up interval work task
        cmdbuffer[index++] = mFirstDo;// judge which the first do

        cmdbuffer[index++] = 2; // interval close t-min-
        cmdbuffer[index++] = MyTools.getByte2(timeRemainClose)[0];//remain close time
        cmdbuffer[index++] = MyTools.getByte2(timeRemainClose)[1];

        cmdbuffer[index++] = 2;//interval open time-min-
        cmdbuffer[index++] = MyTools.getByte2(timeRemainOpen)[0];//remain open time
        cmdbuffer[index++] = MyTools.getByte2(timeRemainOpen)[1];

        return cmdbuffer;
    }

    /**
     * set part of data from device，to get the data that current device’s active time
     *
     * @param oldData
     */
    public void setCycle(byte[] oldData) {
        // Parses the payload taken from offset 13. Byte 0 is a header, byte 1 the enabled flag,
        // byte 3 the first-do flag, bytes 5 and 6 the close minutes and bytes 8 and 9 the open
        // minutes. Bytes 2, 4 and 7 are skipped unchecked.
        byte data[] = MyTools.getPartData(oldData, 13, oldData.length - 1);
        int index = 0;
        int x = 0;
        x = data[index++];
        x++;//dev head
        x = data[index++];//interval flag,
        if (x == 1) {//this work task is opened
            mEnabled = true;
        } else {
            mEnabled = false;
        }
        index++;//interval dev head
        x = data[index++];
        mFirstDo = (byte) x;//the first do
        index++;//interval dev head

        // The two bytes are first joined low byte first into x, then split back into low and high
        // bytes for MyTools.getInt2, whose result is used as the total minutes.
        x = data[index++] & 0xff;//close minute
        x += (data[index++] & 0xff) << 8;
        x = MyTools.getInt2((byte) x, (byte) (x >> 8));
        // Total minutes are split into hour and minute, so 90 becomes 1:30. The byte cast wraps
        // hours above 127 to negative values, and any out-of-range hour or minute is reset to 0
        // rather than rejected.
        mCloseHour = (byte) (x / 60);
        mCloseMinute = (byte) (x % 60);
        if ((mCloseHour > 23) || (mCloseHour < 0)) {
            mCloseHour = 0;
        }
        if ((mCloseMinute > 59) || (mCloseMinute < 0)) {
            mCloseMinute = 0;
        }
        index++;//interval dev head

        x = data[index++] & 0xff;//open minute
        x += (data[index++] & 0xff) << 8;
        x = MyTools.getInt2((byte) x, (byte) (x >> 8));
        mOpenHour = (byte) (x / 60);
        mOpenMinute = (byte) (x % 60);

        if ((mOpenHour > 23) || (mOpenHour < 0)) {
            mOpenHour = 0;
        }
        if ((mOpenMinute > 59) || (mOpenMinute < 0)) {
            mOpenMinute = 0;
        }

        // Called for its side effect: toString writes the decoded cycle to the debug log.
        this.toString();
        mAvaliable = true;
    }

    /**
     * set part of data from device，to get the data that current device’s active time
     *
     * @param data
     */
    public void setCycleFromAll(byte[] data) {
        // Decodes the same way as setCycle, but this data starts at the header before the first-do
        // flag. Byte 1 is the first-do flag, bytes 3 and 4 the close minutes and bytes 6 and 7 the
        // open minutes, and mEnabled is left as it was.
        int index = 0;
        int x = 0;
        index++;//interval dev head
        x = data[index++];
        mFirstDo = (byte) x;//the first do
        index++;//interval dev head

        x = data[index++] & 0xff;//close minute
        x += (data[index++] & 0xff) << 8;
        x = MyTools.getInt2((byte) x, (byte) (x >> 8));
        mCloseHour = (byte) (x / 60);
        mCloseMinute = (byte) (x % 60);
        if ((mCloseHour > 23) || (mCloseHour < 0)) {
            mCloseHour = 0;
        }
        if ((mCloseMinute > 59) || (mCloseMinute < 0)) {
            mCloseMinute = 0;
        }
        index++;//interval dev head

        x = data[index++] & 0xff;//open minute
        x += (data[index++] & 0xff) << 8;
        x = MyTools.getInt2((byte) x, (byte) (x >> 8));
        mOpenHour = (byte) (x / 60);
        mOpenMinute = (byte) (x % 60);

        if ((mOpenHour > 23) || (mOpenHour < 0)) {
            mOpenHour = 0;
        }
        if ((mOpenMinute > 59) || (mOpenMinute < 0)) {
            mOpenMinute = 0;
        }


        mAvaliable = true;
    }

    public String getOpenShowTime() {
        // Zero-padded for display, so 1 hour 5 minutes gives 01:05.
        return String.format("%02d:%02d", mOpenHour, mOpenMinute);
    }

    public String getCloseShowTime() {
        return String.format("%02d:%02d", mCloseHour, mCloseMinute);
    }

    /**
     * clear all params
     */
    public void clear() {
        // Resets everything to the constructor defaults, including marking the task unavailable.
        init();
    }

    @Override
    public String toString() {
        StringBuffer sBuffer = new StringBuffer();

        // Lists the two periods in the order set by mFirstDo, with each hour and minute padded to
        // two digits. An illegal task gets a fixed invalid message instead.
        if (isTimeLegal()) {
            if (mFirstDo == 1) { //open first, then close
                sBuffer.append("开--");

                if (mOpenHour < 10) {
                    sBuffer.append("0");
                }
                sBuffer.append(Integer.toString(mOpenHour));

                sBuffer.append("小时");
                if (mOpenMinute < 10) {
                    sBuffer.append("0");
                }
                sBuffer.append(Integer.toString(mOpenMinute));

                sBuffer.append("分钟\n");

                sBuffer.append("关--");
                if (mCloseHour < 10) {
                    sBuffer.append("0");
                }
                sBuffer.append(Integer.toString(mCloseHour));

                sBuffer.append("小时");
                if (mCloseMinute < 10) {
                    sBuffer.append("0");
                }
                sBuffer.append(Integer.toString(mCloseMinute));

                sBuffer.append("分钟");


            } else {
                sBuffer.append("关--");
                if (mCloseHour < 10) {
                    sBuffer.append("0");
                }
                sBuffer.append(Integer.toString(mCloseHour));

                sBuffer.append("小时");
                if (mCloseMinute < 10) {
                    sBuffer.append("0");
                }
                sBuffer.append(Integer.toString(mCloseMinute));

                sBuffer.append("分钟\n");

                sBuffer.append("开--");
                if (mOpenHour < 10) {
                    sBuffer.append("0");
                }
                sBuffer.append(Integer.toString(mOpenHour));

                sBuffer.append("小时");
                if (mOpenMinute < 10) {
                    sBuffer.append("0");
                }
                sBuffer.append(Integer.toString(mOpenMinute));

                sBuffer.append("分钟");


            }
        } else {
            sBuffer.append("循环任务无效");
        }

        // Every call logs the text, which is the only effect of the toString call in setCycle.
        MyRecord.RecordDebug("循环任务:", sBuffer.toString());

        return sBuffer.toString();
    }
}
