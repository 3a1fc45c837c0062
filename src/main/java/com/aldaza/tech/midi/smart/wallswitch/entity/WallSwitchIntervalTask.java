/*
 * Describes a repeating wall-switch cycle: an open period and a close period, each kept as hour
 * and minute bytes, plus mFirstDo choosing which comes first. setCycle parses a single-task reply
 * and setCycleFromAll a record from an all-tasks reply. Both split minute counts into hours and
 * minutes, zero any out-of-range part and set mAvaliable. getCmd packs the periods back into
 * minute counts in the same close-then-open order the parsers read. isTimeLegal treats a 00:00
 * period as unset, and toString both formats and logs the cycle.
 */
package com.aldaza.tech.midi.smart.wallswitch.entity;

import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;

public class WallSwitchIntervalTask {
    private boolean mEnabled;
    /**
     * Defaults to 1 in init; toString lists the open period first only when the value is 1.
     */
    private byte mFirstDo;
    private byte mOpenHour;
    private byte mOpenMinute;
    private byte mCloseHour;
    private byte mCloseMinute;
    /**
     * Becomes true in either parser; init and clear set it back to false.
     */
    private boolean mAvaliable;

    public WallSwitchIntervalTask() {
        init();
    }

    public WallSwitchIntervalTask(WallSwitchIntervalTask cc) {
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
     * A period of 0 hours 0 minutes counts as missing, so open and close each need at least one
     * minute. When this fails, toString falls back to its invalid-cycle text.
     */
    public boolean isTimeLegal() {
        boolean res = true;

        if ((mOpenHour == 0) && (mOpenMinute == 0)) {
            res = false;
        }
        if ((mCloseHour == 0) && (mCloseMinute == 0)) {
            res = false;
        }

        return res;
    }

    /**
     * Frame layout is 0x01 prefix, mFirstDo, 0x02 prefix, close minutes as two bytes from
     * MyTools.getByte2, 0x02 prefix, then open minutes. A close period of 7 h 30 min is sent as
     * 450.
     */
    public byte[] getCmd() {
        byte[] cmdbuffer = new byte[8];
        int index = 0;
        int closeTime = mCloseHour * 60 + mCloseMinute;
        int openTime = mOpenHour * 60 + mOpenMinute;
        cmdbuffer[index++] = 0x01;
        cmdbuffer[index++] = mFirstDo;
        cmdbuffer[index++] = 0x02;
        cmdbuffer[index++] = MyTools.getByte2(closeTime)[0];
        cmdbuffer[index++] = MyTools.getByte2(closeTime)[1];
        cmdbuffer[index++] = 0x02;
        cmdbuffer[index++] = MyTools.getByte2(openTime)[0];
        cmdbuffer[index++] = MyTools.getByte2(openTime)[1];

        return cmdbuffer;
    }

    public void setCycle(byte[] oldData) {
        // Offsets below index the sub-array MyTools.getPartData returns for 20 through the last
        // index of oldData: data[3] holds the enable flag, data[5] mFirstDo, data[7..8] the close
        // minutes and data[10..11] the open minutes.
        byte[] data = MyTools.getPartData(oldData, 20, oldData.length - 1);
        int index = 2;
        // 每个字段前有一个前置字节，读取前先跳过
        index++;
        if (data[index++] == 0x01) {
            mEnabled = true;
        } else {
            mEnabled = false;
        }
        index++;
        mFirstDo = data[index++];
        index++;
        int time = MyTools.getInt2(data[index++], data[index++]);
        // The split comes before the range check. 450 gives 7 h 30 min, while 1500 gives hour 25,
        // which is then zeroed; that leaves 00:00, so isTimeLegal returns false.
        mCloseHour = (byte) (time / 60);
        mCloseMinute = (byte) (time % 60);
        if ((mCloseHour > 23) || (mCloseHour < 0)) {
            mCloseHour = 0;
        }
        if ((mCloseMinute > 59) || (mCloseMinute < 0)) {
            mCloseMinute = 0;
        }

        index++;
        // The open period uses the same split and the same clamping.
        time = MyTools.getInt2(data[index++], data[index++]);
        mOpenHour = (byte) (time / 60);
        mOpenMinute = (byte) (time % 60);
        if ((mOpenHour > 23) || (mOpenHour < 0)) {
            mOpenHour = 0;
        }
        if ((mOpenMinute > 59) || (mOpenMinute < 0)) {
            mOpenMinute = 0;
        }
        // The returned text is not used here; what this call does is write the debug log inside
        // toString.
        toString();
        mAvaliable = true;
    }

    /**
     * Same layout as setCycle, but without the offset slice and without an enable byte, so
     * mEnabled keeps its current value. data[1] is mFirstDo, data[3..4] the close minutes and
     * data[6..7] the open minutes.
     */
    public void setCycleFromAll(byte[] data) {
        int index = 0;
        //mFirstDo：1先打开，否则先关闭；每个字段前有一个前置字节，读取前先跳过
        index++;
        mFirstDo = data[index++];
        index++;
        int time = MyTools.getInt2(data[index++], data[index++]);
        mCloseHour = (byte) (time / 60);
        mCloseMinute = (byte) (time % 60);
        if ((mCloseHour > 23) || (mCloseHour < 0)) {
            mCloseHour = 0;
        }
        if ((mCloseMinute > 59) || (mCloseMinute < 0)) {
            mCloseMinute = 0;
        }

        index++;
        time = MyTools.getInt2(data[index++], data[index++]);
        mOpenHour = (byte) (time / 60);
        mOpenMinute = (byte) (time % 60);
        if ((mOpenHour > 23) || (mOpenHour < 0)) {
            mOpenHour = 0;
        }
        if ((mOpenMinute > 59) || (mOpenMinute < 0)) {
            mOpenMinute = 0;
        }
        mAvaliable = true;
    }

    /**
     * Formats as zero-padded hours and minutes, for example 07:05.
     */
    public String getOpenShowTime() {
        return String.format("%02d:%02d", mOpenHour, mOpenMinute);
    }

    public String getCloseShowTime() {
        return String.format("%02d:%02d", mCloseHour, mCloseMinute);
    }

    /**
     * Resets every field to init's defaults, which puts mFirstDo back to 1.
     */
    public void clear() {
        init();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        // Each period is printed as two-digit hours and then two-digit minutes, in the order
        // mFirstDo selects.
        if (isTimeLegal()) {
            if (mFirstDo == 1) {
                sb.append("开--");
                if (mOpenHour < 10) sb.append("0");
                sb.append(Integer.toString(mOpenHour));
                sb.append("小时");
                if (mOpenMinute < 10) sb.append("0");
                sb.append(Integer.toString(mOpenMinute));
                sb.append("分钟\n");

                sb.append("关--");
                if (mCloseHour < 10) sb.append("0");
                sb.append(Integer.toString(mCloseHour));
                sb.append("小时");
                if (mCloseMinute < 10) sb.append("0");
                sb.append(Integer.toString(mCloseMinute));
                sb.append("分钟");
            } else {
                sb.append("关--");
                if (mCloseHour < 10) sb.append("0");
                sb.append(Integer.toString(mCloseHour));
                sb.append("小时");
                if (mCloseMinute < 10) sb.append("0");
                sb.append(Integer.toString(mCloseMinute));
                sb.append("分钟\n");

                sb.append("开--");
                if (mOpenHour < 10) sb.append("0");
                sb.append(Integer.toString(mOpenHour));
                sb.append("小时");
                if (mOpenMinute < 10) sb.append("0");
                sb.append(Integer.toString(mOpenMinute));
                sb.append("分钟");
            }
        }else {
            sb.append("循环任务无效");
        }
        // Every call logs the built text through MyRecord.RecordDebug, so the call in setCycle
        // also leaves a log entry.
        MyRecord.RecordDebug("循环任务:",sb.toString());
        return sb.toString();
    }

}
