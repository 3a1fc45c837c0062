/*
 * Holds one wall-switch countdown: a set duration in mMinute/mSecond, the remaining time in
 * mReMinute/mReSecond, and whether the switch ends open or closed. Device frames are parsed by
 * setCutdown_Ver2 or setCutdownFrommAll_Ver2, and both set mAvaliable. getCmd_Ver2 builds the
 * outgoing frame from mMinute alone and then resets the remaining minutes to it. tickTime counts
 * the remaining time down locally, and toString shows it rounded up to whole minutes.
 */
package com.aldaza.tech.midi.smart.wallswitch.entity;

import android.util.Log;

import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;

public class WallSwitchCutdownTask {
    /**
     * Only the single-task parser fills this; setCutdownFrommAll_Ver2 and getCmd_Ver2 leave it
     * untouched.
     */
    private boolean mEnable;
    private boolean mOpen;
    private int mMinute;
    private int mSecond;
    private int mReMinute;
    private int mReSecond;
    /**
     * Becomes true only after a frame is parsed; init and clearPart set it back to false.
     */
    private boolean mAvaliable;

    public WallSwitchCutdownTask() {
        init();
    }

    /**
     * mMinute comes through getmMinute, so a source value of 100 or more is copied as 10.
     */
    public WallSwitchCutdownTask(WallSwitchCutdownTask dc) {
        init();
        mEnable = dc.ismEnable();
        mOpen = dc.ismOpen();
        mMinute = dc.getmMinute();
        mSecond = dc.getmSecond();
        mReMinute = dc.getmReMinute();
        mReSecond = dc.getmReSecond();
        mAvaliable = dc.ismAvaliable();
    }

    private void init() {
        mEnable = false;
        mMinute = 0;
        mSecond = 0;
        mReMinute = 0;
        mReSecond = 0;
        mAvaliable = false;
    }

    /**
     * The configured duration in seconds must be positive: 0 min 0 s fails, while 0 min 1 s
     * passes.
     */
    public boolean isTimeLegal() {
        return (mMinute * 60 + mSecond > 0);
    }

    /**
     * Frame layout is 0x01 prefix, open flag, 0x04 prefix, the duration as mMinute*60 through
     * MyTools.getByte4, 0x04 prefix, then four zero bytes for the remaining time. mSecond is not
     * sent, so 5 min 30 s goes out as 300.
     */
    public byte[] getCmd_Ver2() {
        byte[] cmd = new byte[12];
        int index = 0;

        cmd[index++] = 0x01;

        if (mOpen) {
            cmd[index++] = 0x01;
        } else {
            cmd[index++] = 0x00;
        }
        cmd[index++] = 0x04;
        cmd[index++] = MyTools.getByte4(mMinute * 60)[0];
        cmd[index++] = MyTools.getByte4(mMinute * 60)[1];
        cmd[index++] = MyTools.getByte4(mMinute * 60)[2];
        cmd[index++] = MyTools.getByte4(mMinute * 60)[3];
        cmd[index++] = 0x04;
        cmd[index++] = 0;
        cmd[index++] = 0;
        cmd[index++] = 0;
        cmd[index++] = 0;
        // Only the minute part of the remaining time changes here; mReSecond keeps its earlier
        // value.
        mReMinute = mMinute;
        return cmd;
    }

    public void setCutdown_Ver2(byte[] oldData) {
        // Offsets below index the sub-array MyTools.getPartData returns for 20 through the last
        // index of oldData, and data[0..2] are passed over before the first prefix byte.
        byte[] data = MyTools.getPartData(oldData, 20, oldData.length - 1);
        int index = 2;

        // 每个字段前有一个前置字节，读取前先跳过
        index++;
        if (data[index++] == 0x01) {
            mEnable = true;
        } else {
            mEnable = false;
        }
        index++;
        if (data[index++] == 0x01) {
            mOpen = true;
        } else {
            mOpen = false;
        }
        index++;
        // Bytes 7 to 10 hold the total seconds; a value of 125 becomes mMinute 2 and mSecond 5.
        mSecond = MyTools.getInt4(data[index++], data[index++], data[index++], data[index++]);
        mMinute = mSecond / 60;
        mSecond = mSecond % 60;

        index++;
        // Bytes 12 to 15 hold the remaining seconds, split into minutes and seconds the same way.
        mReSecond = MyTools.getInt4(data[index++], data[index++], data[index++], data[index++]);
        mReMinute = mReSecond / 60;
        mReSecond = mReSecond % 60;

        MyRecord.RecordDebug("Cutdown task:" + toString(), this);
        mAvaliable = true;
    }
    /**
     * Reads a record with no enable byte: data[1] is the open flag, data[3..6] the duration
     * seconds and data[8..11] the remaining seconds.
     */
    public void setCutdownFrommAll_Ver2(byte[] data) {
        int index = 0;
        // 每个字段前有一个前置字节，读取前先跳过
        index++;
        if (data[index++] == 0x01) {
            mOpen = true;
        } else {
            mOpen = false;
        }
        Log.e("taskdebug","task "+data[1]);
        index++;
        mSecond = MyTools.getInt4(data[index++], data[index++], data[index++], data[index++]);
        mMinute = mSecond / 60;
        mSecond = mSecond % 60;

        index++;
        mReSecond = MyTools.getInt4(data[index++], data[index++], data[index++], data[index++]);
        mReMinute = mReSecond / 60;
        mReSecond = mReSecond % 60;
        MyRecord.RecordInfo("Cutdown all task:" + toString(), this);
        mAvaliable = true;
    }

    public void clearPart(){
        mSecond = 0;

        mReMinute = 0;
        mReSecond = 0;
        mAvaliable = false;
    }
    public boolean ismAvaliable() {
        return mAvaliable;
    }

    public void setmAvaliable(boolean mAvaliable) {
        this.mAvaliable = mAvaliable;
    }

    public boolean ismEnable() {
        return mEnable;
    }

    public void setmEnable(boolean mEnable) {
        this.mEnable = mEnable;
    }

    public boolean ismOpen() {
        return mOpen;
    }

    public void setmOpen(boolean mOpen) {
        this.mOpen = mOpen;
    }

    public int getmMinute() {
        // Minutes of 100 or more are reported as 10.
        return (mMinute < 100) ? mMinute : 10;
    }

    public int getmSecond() {
        return mSecond;
    }

    public int getmReMinute() {
        return mReMinute;
    }

    public int getmReSecond() {
        return mReSecond;
    }

    public int getRetime(){
        return (mReMinute * 60 + mReSecond);
    }
    /**
     * With 125 s remaining, a tick of 30 leaves 95 s, stored as 1 min 35 s. A tick of 125 or more
     * stops at 0 instead of going negative.
     */
    public void tickTime(int second) {
        int time = getRetime();
        if (time - second > 0)
            time -= second;
        else
            time = 0;
        this.mReMinute = time/60;
        this.mReSecond = time%60;
    }
    /**
     * Sets the duration to whole minutes and restarts the remaining time at that same value.
     */
    public void setTime(int time){
        this.mMinute = time;
        this.mSecond = 0;
        this.mReSecond = 0;
        this.mReMinute = this.mMinute;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Leftover seconds round the shown minutes up, so 1 min 35 s displays as 2 minutes.
        if (mReSecond > 0) {
            sb.append(mReMinute + 1 + "分钟后");
        } else {
            sb.append(mReMinute + "分钟后");
        }
        sb.append(mOpen?"打开":"关闭");

        return sb.toString();
    }

}
