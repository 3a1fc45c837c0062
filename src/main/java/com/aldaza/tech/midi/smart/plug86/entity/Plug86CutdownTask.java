/*
 * Holds one countdown task: a set duration in mMinute/mSecond, the time left in
 * mReMinute/mReSecond, whether the action opens or closes (mOpen), an enable flag, and mAvaliable,
 * which is set once values are parsed from incoming data. getCmd_Ver2 builds an outgoing frame
 * from the minute count. Two parsers fill the fields from incoming frames, and tickTime counts the
 * remaining time down.
 */
package com.aldaza.tech.midi.smart.plug86.entity;

import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;

public class Plug86CutdownTask {
    private boolean mEnable;
    private boolean mOpen;
    private int mMinute;
    private int mSecond;
    private int mReMinute;
    private int mReSecond;
    private boolean mAvaliable;

    public Plug86CutdownTask() {
        init();
    }

    public Plug86CutdownTask(Plug86CutdownTask dc) {
        init();
        mEnable = dc.ismEnable();
        mOpen = dc.ismOpen();
        mMinute = dc.getmMinute();
        mSecond = dc.getmSecond();
        mReMinute = dc.getmReMinute();
        mReSecond = dc.getmReSecond();
        mAvaliable = dc.ismAvaliable();
    }

    private void init(){
        mEnable = false;
        mMinute = 0;
        mSecond = 0;
        mReMinute = 0;
        mReSecond = 0;
        mAvaliable = false;
    }

    public boolean isTimeLegal(){
        // Legal only when the set duration is positive: 0 min 0 s fails while 0 min 1 s passes.
        return (mMinute * 60 + mSecond)>0;
    }

    /**
     * first byte is Opcode
     */
    public byte[] getCmd_Ver2() {
        int index = 0;
        // Twelve bytes: a leading 1, the open flag, then two four-byte values. Each value is
        // preceded by a byte equal to its width (4), and the second value is always sent as zero.
        byte[] cmd = new byte[ 3+ 1+ 4 + 4];
        cmd[index++] = 1;
        if (mOpen) {
            cmd[index++] = 1;
        } else {
            cmd[index++] = 0;
        }

        cmd[index++] = 4;
        // Only whole minutes are sent, converted to seconds: 5 minutes goes through
        // MyTools.getByte4 as 300, and mSecond is ignored.
        cmd[index++] = MyTools.getByte4(mMinute*60)[0];
        cmd[index++] = MyTools.getByte4(mMinute*60)[1];
        cmd[index++] = MyTools.getByte4(mMinute*60)[2];
        cmd[index++] = MyTools.getByte4(mMinute*60)[3];

        cmd[index++] = 4;
        cmd[index++] = 0x00;
        cmd[index++] = 0x00;
        cmd[index++] = 0x00;
        cmd[index++] = 0x00;

        // Building a command resets the remaining minutes to the full duration without touching
        // mReSecond.
        mReMinute = mMinute;
        return cmd;
    }

    public void setCutdownFrommAll_Ver2(byte[] data){
        int index = 0;

        // The frame needs at least 12 bytes: byte 1 is the open flag, bytes 3–6 the total seconds,
        // and bytes 8–11 the remaining seconds. Java evaluates the four data[index++] arguments
        // left to right, so they are read in frame order.
        index++;
        if (data[index++] == 0x01) {
            mOpen = true;
        } else {
            mOpen = false;
        }

        index++;
        mSecond = MyTools.getInt4(data[index++], data[index++], data[index++], data[index++]);
        // Splits the seconds into minutes and seconds: 125 becomes 2 min 5 s.
        mMinute = mSecond / 60;
        mSecond %= 60;
        index++;
        mReSecond = MyTools.getInt4(data[index++], data[index++], data[index++], data[index++]);
        mReMinute = mReSecond / 60;
        mReSecond %= 60;
        MyRecord.RecordInfo("Cutdown task:" + toString(), this);
        mAvaliable = true;
    }

    public void setCutdown_Ver2(byte [] oldData){
        int index = 0;
        // Reads the sub-array MyTools.getPartData returns from offset 13. Index 1 is the enable
        // flag, 3 the open flag, 5–8 the total and 10–13 the remaining, so the sub-array needs 14
        // bytes.
        byte [] data = MyTools.getPartData(oldData, 13, oldData.length-1);
        index++;
        if (data[index++] == 1) {
            mEnable = true;
        } else {
            mEnable = false;
        }

        index++;
        if (data[index++] == 1) {
            mOpen = true;
        } else {
            mOpen = false;
        }

        index++;
        mSecond = MyTools.getInt4(data[index++], data[index++], data[index++], data[index++]);
        mMinute = mSecond / 60;
        mSecond %= 60;
        index++;
        mReSecond = MyTools.getInt4(data[index++], data[index++], data[index++], data[index++]);
        mReMinute = mReSecond / 60;
        mReSecond %= 60;
        MyRecord.RecordDebug("Cutdown task:" + toString(), this);
        mAvaliable = true;
    }

    /**
     * Keeps mMinute and the flags. Seconds and remaining time go to zero, and the task reads as
     * not parsed.
     */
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
        return mReMinute*60 + mReSecond;
    }

    public void tickTime(int second){
        int time = getRetime();
        // Counts down and stops at zero: 90 s left ticked by 30 gives 1 min 0 s, and ticked by 100
        // gives 0.
        if ((time - second) > 0) {
            time = time - second;
        } else {
            time = 0;
        }
        mReMinute = time / 60;
        mReSecond = time % 60;
    }

    /**
     * Takes minutes, not seconds, and restarts the remaining time at the full value.
     */
    public void setTime(int time){
        mMinute = time;
        mSecond = 0;
        mReSecond = 0;
        mReMinute = mMinute;
    }
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Rounds the remaining minutes up when seconds are left, so 2 min 30 s shows 3, followed
        // by the open or close word.
        if (mReSecond>0) {
            sb.append((mReMinute+1)+ "分钟后");
        } else {
            sb.append(mReMinute + "分钟后");
        }
        sb.append(mOpen?"打开":"关闭");
        return sb.toString();
    }

}
