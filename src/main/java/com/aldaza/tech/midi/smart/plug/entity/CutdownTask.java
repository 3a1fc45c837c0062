/*
 * Holds a one-shot countdown that switches the plug on or off when it expires, keeping a total
 * time and a remaining time, each as minutes plus seconds. Device replies fill it through
 * setCutdown_Ver2 or setCutdownFrommAll_Ver2, both of which mark it available. getCmd_Ver2 builds
 * the 12-byte frame to send and resets the local remaining time. tickTime counts the remaining
 * time down between device reads, and toString renders it for display.
 */
package com.aldaza.tech.midi.smart.plug.entity;

import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;

/**
 * cut down task
 */
public class CutdownTask {
    private boolean mEnable;
    private boolean mOpen;
    private int mMinute;
    private int mSecond;
    private int mReMinute;
    private int mReSecond;

    private boolean mAvaliable;//是否有效，是否从设备获取到

    /**
     * initialize the  object
     */
    public CutdownTask() {
        init();
    }

    /**
     * Copies every field of dc, giving a snapshot that can be edited without touching dc.
     */
    public CutdownTask(CutdownTask dc) {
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
     * judge if the cutdown task is legeal，to have a use
     *
     * @return boolean
     */
    public boolean isTimeLegal() {
        // Only the total counts: 0 minutes and 0 seconds is rejected, and the remaining time is
        // ignored.
        return (mMinute * 60 + mSecond > 0);
    }

    /**
     * cutdown task
     */
    public byte[] getCmd_Ver2() {
        int index = 0;
        // Layout: enable flag, open flag, then marker 4 followed by four bytes of total seconds,
        // then marker 4 followed by four zero bytes for the remaining time.
        byte cmd[] = new byte[12]; // cut down to byte[12]
        cmd[index++] = 1; //enable cutdown task
        if (mOpen) {
            cmd[index++] = 1;
        } else {
            cmd[index++] = 0;
        }
        cmd[index++] = 4;
        // The total is mMinute * 60, so mMinute 5 encodes 300 seconds, and mSecond is not part of
        // the frame.
        cmd[index++] = MyTools.getByte4(mMinute * 60)[0]; //cutdown total time - s
        cmd[index++] = MyTools.getByte4(mMinute * 60)[1];
        cmd[index++] = MyTools.getByte4(mMinute * 60)[2];
        cmd[index++] = MyTools.getByte4(mMinute * 60)[3];

        cmd[index++] = 4;
        cmd[index++] = 0;//total remain time
        cmd[index++] = 0;
        cmd[index++] = 0;
        cmd[index++] = 0;
        // Locally the countdown restarts from the sent total; mReSecond is cleared.
        mReMinute = mMinute;
        mReSecond = 0;

        return cmd;
    }

    /**
     * set part of data from byte receive from the device
     *
     * @param oldData
     */
    public void setCutdown_Ver2(byte[] oldData) {

        // Parses the payload taken from offset 13 of the received frame. Byte 0 is a header, byte
        // 1 the enable flag, byte 3 the open flag, bytes 5 to 8 the total seconds and bytes 10 to
        // 13 the remaining seconds. The skipped bytes 2, 4 and 9 are not checked.
        byte data[] = MyTools.getPartData(oldData, 13, oldData.length - 1);
        int index = 0;

        int x = 0;
        x = data[index++];
        x++;//dev head
        x = data[index++];
        if (x == 1) {//enable cutdown task
            mEnable = true;
        } else {
            mEnable = false;
        }
        index++;
        x = data[index++];
        if (x == 1) {//open cdtask in 2
            mOpen = true;
        } else {
            mOpen = false;
        }
        index++;
        //cutdown total time - s
        int index_1 = index++;
        int index_2 = index++;
        int index_3 = index++;
        int index_4 = index++;
        mSecond = MyTools.getInt4(data[index_1], data[index_2], data[index_3], data[index_4]);
        // Seconds are split into minutes and seconds, so 330 becomes 5 minutes 30 seconds.
        mMinute = mSecond / 60;
        mSecond = mSecond % 60;
        //total remain time
        index++;
        index_1 = index++;
        index_2 = index++;
        index_3 = index++;
        index_4 = index++;
        mReSecond = MyTools.getInt4(data[index_1], data[index_2], data[index_3], data[index_4]);
        mReMinute = mReSecond / 60;
        mReSecond = mReSecond % 60;

        MyRecord.RecordDebug("Cutdown task:" + this.toString(), this);
        mAvaliable = true;
    }

    /**
     * set part of data from byte receive from the device
     *
     * @param data
     */
    public void setCutdownFrommAll_Ver2(byte[] data) {
        // Byte 0 is read and ignored, byte 1 is the open flag, bytes 3 to 6 hold the total seconds
        // and bytes 8 to 11 the remaining seconds. mEnable is not touched, and the result is
        // logged at info level.
        int index = 0;

        int x = 0;
        x = data[index++];
        x = data[index++];
        if (x == 1) {//open cdtask in 2
            mOpen = true;
        } else {
            mOpen = false;
        }
        index++;
        //cutdown total time - s
        int index_1 = index++;
        int index_2 = index++;
        int index_3 = index++;
        int index_4 = index++;
        mSecond = MyTools.getInt4(data[index_1], data[index_2], data[index_3], data[index_4]);
        mMinute = mSecond / 60;
        mSecond = mSecond % 60;
        //total remain time
        index++;
        index_1 = index++;
        index_2 = index++;
        index_3 = index++;
        index_4 = index++;
        mReSecond = MyTools.getInt4(data[index_1], data[index_2], data[index_3], data[index_4]);
        mReMinute = mReSecond / 60;
        mReSecond = mReSecond % 60;

        MyRecord.RecordInfo("Cutdown task:" + this.toString(), this);
        mAvaliable = true;
    }

    /**
     * clear part of data
     */
    public void clearPart() {
        // Resets the seconds and remaining time and marks the task unavailable until the next
        // device read, keeping mMinute, mOpen and mEnable.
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
        return mMinute;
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

    public int getRetime() {
        // Remaining time in seconds, so 2 minutes 15 seconds gives 135.
        return mReMinute * 60 + mReSecond;
    }

    public void tickTime(int s) {
        // Clamps at zero: with 90 seconds left, tickTime(30) leaves 1:00 and tickTime(100) leaves
        // 0:00.
        int re = getRetime();
        if (re - s > 0) {
            re -= s;
        } else {
            re = 0;
        }
        mReMinute = re / 60;
        mReSecond = re % 60;
    }

    /**
     * set time from ui,use for remain time and total time
     *
     * @param i
     */
    public void setTime(int i) {
        // Takes whole minutes from the UI and restarts the remaining time at the full total, so 10
        // gives 10:00 for both.
        mMinute = i;
        mSecond = 0;
        mReSecond = 0;
        mReMinute = mMinute;
    }

    @Override
    public String toString() {
        StringBuffer sBuffer = new StringBuffer();

        // Rounds the remaining minutes up when seconds are left, so 4 minutes 10 seconds shows as
        // 5, then appends the open or close word.
        if (mReSecond > 0) {
            sBuffer.append((mReMinute + 1) + "分钟后");
        } else {
            sBuffer.append(mReMinute + "分钟后");
        }

        sBuffer.append(mOpen ? "打开" : "关闭");
        return sBuffer.toString();
    }
}
