/*
 * Holds one repeating open/close cycle: an open time and a close time in hours and minutes,
 * mFirstDo choosing which comes first, an enable flag, and mAvaliable, which is set once values
 * are parsed. getCmd packs both times into an outgoing frame. setCycle and setCycleFromAll unpack
 * two incoming layouts, resetting out-of-range hours or minutes to zero. toString both formats the
 * cycle and logs it.
 */
package com.aldaza.tech.midi.smart.plug86.entity;

import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;

public class Plug86IntervalTask {
    private boolean mEnabled;
    /**
     * toString compares this with 1 to choose the order; init sets it to 1.
     */
    private byte mFirstDo;
    private byte mOpenHour;
    private byte mOpenMinute;
    private byte mCloseHour;
    private byte mCloseMinute;
    private boolean mAvaliable;


    public Plug86IntervalTask() {
        init();
    }

    /**
     * Calls init first and then overwrites every field from cc, so the copy matches the source
     * field for field.
     */
    public Plug86IntervalTask( Plug86IntervalTask cc) {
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
     * Both times must be non-zero: 00:00 for either one makes the cycle illegal, while 00:01 for
     * both passes.
     */
    public boolean isTimeLegal(){
        boolean res = true;
        if ((mOpenHour ==0 ) && (mOpenMinute ==0)) {
            res = false;
        }

        if ((mCloseHour ==0 ) && (mCloseMinute ==0)) {
            res = false;
        }

        return res;
    }

    public byte[] getCmd() {
        int index = 0;
        // Eight bytes: a leading 1, mFirstDo, then close time and open time as minute counts. Each
        // two-byte value is preceded by a byte equal to its width (2), and close comes before
        // open.
        byte[] cmdbuffer = new byte[1 + 1 + 2*1 + 2*2];
        // Hours and minutes collapse into one minute count: 1 h 30 min becomes 90, which
        // MyTools.getByte2 splits into two bytes.
        int closeTime = mCloseHour*60 + mCloseMinute;
        int openTime = mOpenHour*60 + mOpenMinute;
        cmdbuffer[index++] = 1;
        cmdbuffer[index++] = mFirstDo;
        cmdbuffer[index++] = 2;
        cmdbuffer[index++] = MyTools.getByte2(closeTime)[0];
        cmdbuffer[index++] = MyTools.getByte2(closeTime)[1];

        cmdbuffer[index++] = 2;
        cmdbuffer[index++] = MyTools.getByte2(openTime)[0];
        cmdbuffer[index++] = MyTools.getByte2(openTime)[1];

        return cmdbuffer;
    }


    public void setCycle(byte [] oldData){

        int index = 0;
        // Reads the sub-array MyTools.getPartData returns from offset 13. Index 1 is the enable
        // flag (only 1 counts as true), 3 mFirstDo, 5–6 the close time's low and high bytes, and
        // 8–9 the open time. The sub-array needs at least 10 bytes.
        byte [] data = MyTools.getPartData(oldData, 13, oldData.length-1);
        index++;
        if (data[index++] == 1) {
            mEnabled = true;
        } else {
            mEnabled = false;
        }

        index++;
        mFirstDo = data[index++];

        index++;
        byte low = data[index++];
        byte high = data[index++];
        int time = MyTools.getInt2(low, high);
        // The count is split and cast to byte before the range check, so any hour outside 0–23 or
        // minute outside 0–59, including a negative value after the cast, falls back to 0. For
        // example, 1500 gives 25 h, which is reset to 0, with 0 min.
        mCloseHour = (byte)(time/60);
        mCloseMinute = (byte)(time%60);
        if (mCloseHour > 23 || mCloseHour < 0) {
            mCloseHour = 0;
        }
        if (mCloseMinute > 59 || mCloseMinute < 0) {
            mCloseMinute = 0;
        }

        index++;
        low = data[index++];
        high = data[index++];
        time = MyTools.getInt2(low, high);
        mOpenHour = (byte)(time/60);
        mOpenMinute = (byte)(time%60);
        if (mOpenHour > 23 || mOpenHour < 0) {
            mOpenHour = 0;
        }
        if (mOpenMinute > 59 || mOpenMinute < 0) {
            mOpenMinute = 0;
        }
        // The return value is dropped; the call writes its log entry through MyRecord.RecordDebug.
        toString();
        mAvaliable = true;
    }

    /**
     * This layout has no enable flag, so mEnabled keeps its earlier value. Index 1 is mFirstDo,
     * 3–4 the close time and 6–7 the open time, so at least 8 bytes are needed.
     */
    public void setCycleFromAll(byte [] data){
        int index = 0;

        index++;
        mFirstDo = data[index++];

        index++;
        byte low = data[index++];
        byte high = data[index++];
        int time = MyTools.getInt2(low, high);
        mCloseHour = (byte)(time/60);
        mCloseMinute = (byte)(time%60);
        if (mCloseHour > 23 || mCloseHour < 0) {
            mCloseHour = 0;
        }
        if (mCloseMinute > 59 || mCloseMinute < 0) {
            mCloseMinute = 0;
        }

        index++;
        low = data[index++];
        high = data[index++];
        time = MyTools.getInt2(low, high);
        mOpenHour = (byte)(time/60);
        mOpenMinute = (byte)(time%60);
        if (mOpenHour > 23 || mOpenHour < 0) {
            mOpenHour = 0;
        }
        if (mOpenMinute > 59 || mOpenMinute < 0) {
            mOpenMinute = 0;
        }
        mAvaliable = true;
    }

    public String getOpenShowTime() {
        // Zero-pads both parts, so 7 h 5 min shows as 07:05.
        return String.format("%02d:%02d", mOpenHour, mOpenMinute);
    }

    public String getCloseShowTime() {
        return String.format("%02d:%02d", mCloseHour, mCloseMinute);
    }
    /**
     * Resets every field through init, so mFirstDo returns to 1 and mAvaliable to false.
     */
    public void clear() {
        init();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Lists open then close when mFirstDo is 1, and close then open for any other value,
        // padding values below 10 with a leading zero. An illegal cycle yields a fixed message
        // instead, and every call logs the result.
        if (isTimeLegal()) {
            if (mFirstDo == 1) {
                sb.append("开--");
                if (mOpenHour<10) {
                    sb.append("0");
                }
                sb.append(Integer.toString(mOpenHour));
                sb.append("小时");
                if (mOpenMinute<10) {
                    sb.append("0");
                }
                sb.append(Integer.toString(mOpenMinute));
                sb.append("分钟\n");

                sb.append("关--");
                if (mCloseHour<10) {
                    sb.append("0");
                }
                sb.append(Integer.toString(mCloseHour));
                sb.append("小时");
                if (mCloseMinute<10) {
                    sb.append("0");
                }
                sb.append(Integer.toString(mCloseMinute));
                sb.append("分钟");
            } else {
                sb.append("关--");
                if (mCloseHour<10) {
                    sb.append("0");
                }
                sb.append(Integer.toString(mCloseHour));
                sb.append("小时");
                if (mCloseMinute<10) {
                    sb.append("0");
                }
                sb.append(Integer.toString(mCloseMinute));
                sb.append("分钟\n");

                sb.append("开--");
                if (mOpenHour<10) {
                    sb.append("0");
                }
                sb.append(Integer.toString(mOpenHour));
                sb.append("小时");
                if (mOpenMinute<10) {
                    sb.append("0");
                }
                sb.append(Integer.toString(mOpenMinute));
                sb.append("分钟");
            }
        } else {
            sb.append("循环任务无效");
        }
        MyRecord.RecordDebug("循环任务:",sb.toString());
        return sb.toString();
    }
}
