/*
 * Builds outgoing UDP frames for the smart plug and parses the frames it sends back. Each command
 * getter usually starts from the authentication prefix made by getSmartSocketCmd (phone MAC, plug
 * MAC, password). Some getters append a command-specific part, and all of them hand the bytes to
 * makeCmd, which wraps them as HEAD HEAD, device kind, two length bytes, function id, payload,
 * CHECKBIT, END END. makeCmd returns a UDPData that carries the device bean and the callback. On
 * the receive side, analysisRecvData checks frames with checkData and pulls out the function id
 * and MAC, while analysisBroadcastFindACK reads discovery replies into a new SmartDeviceBean. The
 * static mPlugCmdMap pairs each request id with the id of its reply and is filled whenever an
 * instance is constructed.
 */
package com.aldaza.tech.midi.smart.plug86.command;

import android.util.Log;

import cn.l15.smart_home_library.db.SmartDeviceBean;

import com.aldaza.tech.midi.smart.common.ui.ActivityMain;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.net.UDPData;
import com.aldaza.tech.midi.smart.plug86.entity.SmartPlug86;
import com.aldaza.tech.midi.smart.utils.MyPhone;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SmartPlug86Command {

    /**
     * Device-kind byte written at index 2 of every outgoing frame; checkData rejects any received
     * frame whose index 2 holds another value.
     */
    public final static byte FunSmartPlug = 9;

    /**
     * Framing overhead of a frame: two HEAD bytes, the kind byte, two length bytes, the function
     * id, CHECKBIT and two END bytes make 9, so a frame with no payload is exactly this long.
     */
    public static final byte PACKETMINLEN        = 9;
    public final static byte HEAD  = 36;
    public final static byte CHECKBIT  = 0;
    public final static byte END  = 35;

    /**
     * As a byte, -128 is only the high bit (0x80); makeCmd ORs it into the function id for GLOBAL
     * sends, so SS_OPERATE_OPEN (32) goes out as 0xA0, and analysisRecvData strips it again with
     * 0x7f.
     */
    public static final byte GLOABL_FLAG  = -128;    //外网标志


    public final static byte SS_QUARY_STATE  = 0;
    public final static byte SS_QUARY_STATE_ACK  = 1;
    public final static byte SS_QUARY_NAME  = 2;
    public final static byte SS_QUARY_NAME_ACK  = 3;
    public final static byte SS_OPERATE_ACK  = 35;
    public final static byte SS_PWD_ERROR_ACK  = 25;
    public final static byte SS_OPERATE_OPEN  = 32;
    public final static byte SS_OPERATE_CLOSE  = 33;
    public static final byte SS_QUARY_VER = 28;
    public static final byte SS_QUARY_VER_ACK = 29;
    public static final byte SS_QUARY_POWER = 38;
    public static final byte SS_QUARY_POWER_ACK = 39;
    /**
     * Positions of the plug MAC in a reply; both parsers need the reply to be longer than
     * ACK_MAC_POS_E, i.e. at least 13 bytes.
     */
    public final static byte ACK_MAC_POS_S  = 7;
    public final static byte ACK_MAC_POS_E  = 12;
    public final static byte SS_SET_DAOJISHI_ACK  = 57;
    public final static byte SS_SET_DINGSHI_ACK  = 59;
    public final static byte SS_SET_CYCLE_ACK  = 61;
    public final static byte BROADCAST_FIND  = 72;
    public final static byte BROADCAST_FIND_ACK  = 10;
    public static final byte SS_SET_TIME = 64;
    public static final byte SS_SET_TIME_ACK = 65;
    public static final byte SS_QUARY_DAOJISHI = 48;
    public static final byte SS_QUARY_DAOJISHI_ACK = 80;
    public static final byte SS_QUARY_DINGSHI = 50;
    public static final byte SS_QUARY_DINGSHI_ACK = 81;
    public static final byte SS_QUARY_CYCLE = 52;
    public static final byte SS_QUARY_CYCLE_ACK = 53;
    public static final byte SS_QUARY_ALL_TASK = 68;
    public static final byte SS_QUARY_ALL_TASK_ACK = 85;
    public static final byte SS_ENABLE_TASK = 70;
    public static final byte SS_ENABLE_TASK_ACK = 71;
    public static final byte SS_SET_ALL_TASK_ACK = 67;
    public static final byte SS_SET_ALL_TASK = 84;
    public static final byte SS_DEVICE_USED = 27;
    public static final byte SS_SET_NAME = 74;
    public static final byte SS_SET_NAME_ACK = 75;
    public static final byte SS_QUARY_DEVICE_TYPE = 86;
    public static final byte SS_QUARY_DEVICE_TYPE_ACK = 87;
    public static final byte SS_SET_SHARED = 78;
    public static final byte SS_SET_SHARED_ACK = 79;

    public static final byte SS_SET_DINGSHI = 83;
    public static final byte SS_SET_DAOJISHI = 82;
    public static final byte SS_SET_CYCLE = 60;

    public static final byte SS_SET_DEVICE_USE = 88;
    public static final byte SS_SET_DEVICE_USE_ACK = 89;

    public static final byte SS_QUARY_SHARED = 76;
    public static final byte SS_QUARY_SHARED_ACK = 77;
    public static final byte SS_SET_RID = (byte) 0x5A;
    public static final byte SS_SET_RID_ACK = (byte) 0x5B;
    public static final byte SS_UNSET_RID = (byte) 0x62;
    public static final byte SS_UNSET_RID_ACK = (byte) 0x63;
    public static final byte SS_SET_PWD = (byte) 0x5C;
    public static final byte SS_SET_PWD_ACK = (byte) 0x5D;

    /**
     * Shared by all instances and empty until the first constructor call; keys are request ids and
     * values the reply ids expected for them, and SS_OPERATE_OPEN and SS_OPERATE_CLOSE share one
     * reply id.
     */
    public static Map<Byte, Byte> mPlugCmdMap = new HashMap();

    /**
     * Each construction puts the same pairs again, which replaces equal values and leaves the map
     * unchanged after the first time.
     */
    public SmartPlug86Command()
    {
        mPlugCmdMap.put(SS_QUARY_STATE, SS_QUARY_STATE_ACK);
        mPlugCmdMap.put(SS_OPERATE_OPEN, SS_OPERATE_ACK);
        mPlugCmdMap.put(SS_OPERATE_CLOSE, SS_OPERATE_ACK);
        mPlugCmdMap.put(SS_QUARY_POWER, SS_QUARY_POWER_ACK);
        mPlugCmdMap.put(SS_QUARY_VER, SS_QUARY_VER_ACK);
        mPlugCmdMap.put(SS_QUARY_POWER, SS_QUARY_POWER_ACK);
        mPlugCmdMap.put(SS_SET_TIME, SS_SET_TIME_ACK);
        mPlugCmdMap.put(BROADCAST_FIND, BROADCAST_FIND_ACK);
        mPlugCmdMap.put(SS_SET_NAME, SS_SET_NAME_ACK);
        mPlugCmdMap.put(SS_SET_PWD, SS_SET_PWD_ACK);
        mPlugCmdMap.put(SS_QUARY_SHARED, SS_QUARY_SHARED_ACK);
        mPlugCmdMap.put(SS_SET_SHARED, SS_SET_SHARED_ACK);
        mPlugCmdMap.put(SS_QUARY_DEVICE_TYPE, SS_QUARY_DEVICE_TYPE_ACK);
        mPlugCmdMap.put(SS_SET_DEVICE_USE, SS_SET_DEVICE_USE_ACK);
        mPlugCmdMap.put(SS_QUARY_DAOJISHI, SS_QUARY_DAOJISHI_ACK);
        mPlugCmdMap.put(SS_QUARY_DINGSHI, SS_QUARY_DINGSHI_ACK);
        mPlugCmdMap.put(SS_QUARY_CYCLE, SS_QUARY_CYCLE_ACK);
        mPlugCmdMap.put(SS_SET_DAOJISHI, SS_SET_DAOJISHI_ACK);
        mPlugCmdMap.put(SS_SET_DINGSHI, SS_SET_DINGSHI_ACK);
        mPlugCmdMap.put(SS_SET_CYCLE, SS_SET_CYCLE_ACK);
        mPlugCmdMap.put(SS_QUARY_ALL_TASK, SS_QUARY_ALL_TASK_ACK);
        mPlugCmdMap.put(SS_ENABLE_TASK, SS_ENABLE_TASK_ACK);
        mPlugCmdMap.put(SS_SET_ALL_TASK, SS_SET_ALL_TASK_ACK);
        mPlugCmdMap.put(SS_QUARY_NAME, SS_QUARY_NAME_ACK);
        mPlugCmdMap.put(SS_SET_RID,SS_SET_RID_ACK);
        mPlugCmdMap.put(SS_UNSET_RID,SS_UNSET_RID_ACK);

    }

// ===========================================================================
// Construction
// ===========================================================================

    private UDPData makeCmd(SmartDeviceBean sdb, byte funId, byte[] data, SystemCenter.NetType netType, NetCallBack ncb)
    {
        // A null payload counts as length zero, so the buffer is PACKETMINLEN + cmdLen bytes and
        // the writes below fill it exactly when netType is GLOBAL or LOCAL.
        int cmdLen = (data == null) ? 0 : data.length;
        int pos = 0;
        byte[] cmdbuffer = new byte[PACKETMINLEN + cmdLen];
        cmdbuffer[pos++] = HEAD;//头标识
        cmdbuffer[pos++] = HEAD;
        UDPData udp = new UDPData();

        cmdbuffer[pos++] = FunSmartPlug;//设备种类
        // The length field counts the payload plus the function byte; checkData reads index 3 as
        // the low byte and index 4 as the high byte. Example: a 19-byte payload gives a field of
        // 20 and a 28-byte frame.
        cmdbuffer[pos++] = MyTools.getByte2(cmdLen + 1)[0];
        cmdbuffer[pos++] = MyTools.getByte2(cmdLen + 1)[1];
        switch (netType)
        {
            case GLOBAL:
                // Discovery keeps its plain id even on the GLOBAL path; every other function id
                // gets GLOABL_FLAG set.
                if (BROADCAST_FIND == funId)
                {
                    cmdbuffer[pos++] = funId;
                }
                else
                {
                    cmdbuffer[pos++] = (byte) (funId | SmartPlug86Command.GLOABL_FLAG);
                }
                break;
            case LOCAL:
                cmdbuffer[pos++] = funId;
                break;
            default:
                break;
        }
        for (int i = 0; i < cmdLen; i++)
        {
            cmdbuffer[pos++] = data[i];
        }
        //校验位
        cmdbuffer[pos++] = CHECKBIT;
        cmdbuffer[pos++] = END;
        cmdbuffer[pos++] = END;

        // mFunId keeps the unflagged id, so callers compare against the plain constants whatever
        // the net type.
        udp.mFunId = funId;
        udp.mSendData = cmdbuffer;
        udp.mSmartDevice = sdb;
        udp.mNetCallBack = ncb;
        return udp;
    }

    /**
     * 获取智能插座命令后缀
     *
     * @param phoneMac
     * @param plugMac
     * @param plugPwd
     * @return
     */
    private byte[] getSmartSocketCmd(byte[] phoneMac, byte[] plugMac, String plugPwd)
    {
        // Null when either MAC is null; callers that read the length of the result need both MACs
        // present.
        byte[] cmdbuffer = null;
        if ((phoneMac != null) && (plugMac != null))
        {
            if (plugPwd == null)
            {
                // A missing password is sent as a zero length byte with no password bytes after
                // it.
                plugPwd = "";
            }
            // Layout is [phoneMac length][phoneMac][plugMac length][plugMac][pwd length][pwd].
            // Example: two 6-byte MACs and password "1234" give 1+6+1+6+1+4 = 19 bytes.
            cmdbuffer = new byte[1 + phoneMac.length + 1 + plugMac.length + 1 + plugPwd.length()];
            int pos = 0;
            cmdbuffer[pos++] = (byte) phoneMac.length; //手机MAC长度
            for (int i = 0; i < phoneMac.length; i++)
            {
                cmdbuffer[pos++] = phoneMac[i]; //手机MAC地址
            }
            System.out.println("手机MAC:" + Arrays.toString(phoneMac));
            cmdbuffer[pos++] = (byte) plugMac.length; //插座MAC长度
            for (int i = 0; i < plugMac.length; i++)
            {
                cmdbuffer[pos++] = plugMac[i]; //插座MAC地址
            }
            System.out.println("插座MAC:" + Arrays.toString(plugMac));
            cmdbuffer[pos++] = (byte) plugPwd.length(); //密码长度
            for (int i = 0; i < plugPwd.length(); i++)
            {
                // Only the low 8 bits of each char are kept, so characters outside that range lose
                // their upper bits.
                cmdbuffer[pos++] = (byte) plugPwd.charAt(i);//密码
            }
        }
        return cmdbuffer;
    }

    /**
     * 查询状态命令
     *
     * @return
     */
    public UDPData getQuarySSStateCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb)
    {
        MyRecord.RecordInfo("获取查询插座状态命令", this);

        byte funCode = SS_QUARY_STATE;
        // Casting requires the bean to be a SmartPlug86; the same holds for every getter below
        // that casts sdb.
        SmartPlug86 sp = (SmartPlug86) sdb;
        return makeCmd(sdb, funCode, getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(),
                sp.getSmartdevice_pwd()), netType, ncb);
    }

    /**
     * 取消绑定registerid命令
     *
     * @return
     */

    public UDPData getUnSetRidCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb) {
        MyRecord.RecordInfo("获取设置registerid命令",this);
        // The register id is read from a static field of ActivityMain and encoded with the
        // platform default charset.
        String id = ActivityMain.RegisterId;
        byte[] srtbyte = id.getBytes();
        byte[] devicename = null;
        try
        {
            devicename = sdb.getSmartdevice_name().getBytes("GB2312");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // Payload is [0x06][6 MAC bytes][rid length][rid][0x01][0x00][name length][GB2312 name],
        // which is 11 + rid length + name length bytes. Example: a 20-byte rid and a 4-byte name
        // give 35 bytes.
        byte[] cmdbuffer = new byte[1 + 6 + 1 + srtbyte.length + 1 + 1 + 1 + devicename.length];
        // The MAC comes from the bean's stored string rather than a SmartPlug86 cast, and the loop
        // below needs at least 6 bytes from strMacToByte.
        byte[] plug_mac = MyTools.strMacToByte(sdb.getSmartdevice_mac());
        cmdbuffer[0] = 0x06;//mac长度
        for (int i = 0; i < 6; i++)
        {
            cmdbuffer[i + 1] = plug_mac[i];
        }
        // The length byte keeps only the low 8 bits of the rid length, so it matches the copied
        // bytes only for rids of up to 255 bytes.
        cmdbuffer[7] = (byte) (srtbyte.length & 0xFF);//registerid长度
        for (int i = 0; i < srtbyte.length; i++)//registerid
        {
            cmdbuffer[8 + i] = srtbyte[i];
        }
        // With a 20-byte rid, the 0x01 lands at index 28 and the 0x00 at index 29, right after the
        // rid bytes copied from index 8.
        cmdbuffer[6 + 1 + srtbyte.length + 1] = 0x01;

        cmdbuffer[6 + 1 + srtbyte.length + 2] = 0x00;

        // The name length byte goes at index 10 + rid length, and the name bytes start one
        // position later.
        cmdbuffer[6 + 1 + srtbyte.length + 3] = (byte) (devicename.length & 0xFF);//设备名称长度
        for (int i = 0; i < devicename.length; i++)
        {
            cmdbuffer[6 + 1 + srtbyte.length + 3 + 1 +i] = devicename[i];
        }

        Log.d("devlog","cmdbuffer"+sdb.getSmartdevice_name());
        // The payload is byte-for-byte the one built by getSetRidCmd; only the function id
        // SS_UNSET_RID differs.
        return makeCmd(sdb, SS_UNSET_RID, cmdbuffer, netType, ncb);
    }


    /**
     * 设置绑定registerid
     * @param sdb
     * @param netType
     * @param ncb
     * @return
     */
    public UDPData getSetRidCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb) {
        MyRecord.RecordInfo("获取设置registerid命令",this);
        String id = ActivityMain.RegisterId;
        byte[] srtbyte = id.getBytes();
        byte[] devicename = null;
        try
        {
            devicename = sdb.getSmartdevice_name().getBytes("GB2312");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // Same layout and sizes as in getUnSetRidCmd.
        byte[] cmdbuffer = new byte[1 + 6 + 1 + srtbyte.length + 1 + 1 + 1 + devicename.length];
        byte[] plug_mac = MyTools.strMacToByte(sdb.getSmartdevice_mac());
        cmdbuffer[0] = 0x06;//mac长度
        for (int i = 0; i < 6; i++)
        {
            cmdbuffer[i + 1] = plug_mac[i];
        }
        cmdbuffer[7] = (byte) (srtbyte.length & 0xFF);//registerid长度
        for (int i = 0; i < srtbyte.length; i++)//registerid
        {
            cmdbuffer[8 + i] = srtbyte[i];
        }
        cmdbuffer[6 + 1 + srtbyte.length + 1] = 0x01;

        cmdbuffer[6 + 1 + srtbyte.length + 2] = 0x00;

        cmdbuffer[6 + 1 + srtbyte.length + 3] = (byte) (devicename.length & 0xFF);//设备名称长度
        for (int i = 0; i < devicename.length; i++)
        {
            cmdbuffer[6 + 1 + srtbyte.length + 3 + 1 +i] = devicename[i];
        }

        Log.d("devlog","cmdbuffer"+sdb.getSmartdevice_name());
        // Sent with SS_SET_RID, whose expected reply in mPlugCmdMap is SS_SET_RID_ACK.
        return makeCmd(sdb, SS_SET_RID, cmdbuffer, netType, ncb);
    }
    /**
     * 打开插座命令
     *
     * @return
     */
    public UDPData getOpenSSCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb)
    {
        MyRecord.RecordInfo("获取打开插座命令", this);

        SmartPlug86 sp = (SmartPlug86) sdb;
        // The open and close commands carry only the authentication prefix, and both expect
        // SS_OPERATE_ACK as their reply.
        return makeCmd(sdb, SS_OPERATE_OPEN, getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(), sp.getSmartdevice_pwd()), netType, ncb);
    }

    /**
     * 关闭插座命令
     *
     * @return
     */
    public UDPData getCloseSSCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb)
    {
        MyRecord.RecordInfo("获取关闭插座命令", this);

        SmartPlug86 sp = (SmartPlug86) sdb;
        return makeCmd(sdb, SS_OPERATE_CLOSE, getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(), sp.getSmartdevice_pwd()), netType, ncb);
    }

    /**
     * 查询功耗信息命令
     *
     * @return
     */
    public UDPData getQuarySSPowerCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb)
    {
        MyRecord.RecordInfo("获取查询插座功耗信息命令", this);

        SmartPlug86 sp = (SmartPlug86) sdb;
        return makeCmd(sdb, SS_QUARY_POWER, getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(), sp.getSmartdevice_pwd()), netType, ncb);
    }

    /**
     * 查询倒计时命令
     *
     * @return
     */
    public UDPData getQuarySSDaojishiCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb)
    {
        MyRecord.RecordInfo("获取查询插座倒计时命令", this);

        SmartPlug86 sp = (SmartPlug86) sdb;
        // The query getters from here on send the authentication prefix alone; the function id is
        // the only thing that differs between them.
        return makeCmd(sdb, SmartPlug86Command.SS_QUARY_DAOJISHI, getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(),
                sp.getSmartdevice_pwd()), netType, ncb);
    }

    /**
     * 查询定时命令
     *
     * @return
     */
    public UDPData getQuarySSDingshiCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb)
    {
        MyRecord.RecordInfo("获取查询插座定时命令", this);

        SmartPlug86 sp = (SmartPlug86) sdb;
        return makeCmd(sdb, SmartPlug86Command.SS_QUARY_DINGSHI, getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(),
                sp.getSmartdevice_pwd()), netType, ncb);
    }

    /**
     * 查询循环命令
     *
     * @return
     */
    public UDPData getQuarySSCycleCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb)
    {
        MyRecord.RecordInfo("获取查询插座循环命令", this);

        SmartPlug86 sp = (SmartPlug86) sdb;
        return makeCmd(sdb, SmartPlug86Command.SS_QUARY_CYCLE, getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(),
                sp.getSmartdevice_pwd()), netType, ncb);
    }

    /**
     * 查询所有任务命令
     *
     * @return
     */
    public UDPData getQuaryAllTaskCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb)
    {
        MyRecord.RecordInfo("获取查询插座所有任务命令", this);

        SmartPlug86 sp = (SmartPlug86) sdb;
        return makeCmd(sdb, SS_QUARY_ALL_TASK, getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(), sp.getSmartdevice_pwd()), netType, ncb);
    }

    /**
     * 设置倒计时任务
     *
     * @param sdb
     * @param netType
     * @param ncb
     * @return
     */
    public UDPData getSetSSDaojishi(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb)
    {
        MyRecord.RecordInfo("获取设置插座倒计时命令", this);

        SmartPlug86 ss = (SmartPlug86) sdb;
        // data1 must be non-null here, which requires both the phone MAC and the plug MAC; data2
        // is the task's own encoding from getCmd_Ver2.
        byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(), ss.getSmartdevice_pwd());
        byte[] data2 = ss.getmPlug86CutdownTask().getCmd_Ver2();
        // The payload is the prefix followed directly by the task bytes, with no extra separator
        // or length between them.
        byte[] cmdbuffer = new byte[(data1.length + data2.length)];
        for (int i = 0; i < data1.length; i++)
        {
            cmdbuffer[i] = data1[i];
        }
        for (int i = 0; i < data2.length; i++)
        {
            cmdbuffer[data1.length + i] = data2[i];
        }
        return makeCmd(sdb, SS_SET_DAOJISHI, cmdbuffer, netType, ncb);
    }

    /**
     * 设置定时任务
     *
     * @param sdb
     * @param netType
     * @param ncb
     * @return
     */
    public UDPData getSetSSDingshi(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb)
    {
        MyRecord.RecordInfo("获取设置定时命令", this);

        SmartPlug86 ss = (SmartPlug86) sdb;
        byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(), ss.getSmartdevice_pwd());
        // Same prefix-plus-task layout as getSetSSDaojishi, with the task bytes taken from
        // getCmdToAll.
        byte[] data2 = ss.getmPlug86ProgramTask().getCmdToAll();
        byte[] cmdbuffer = new byte[(data1.length + data2.length)];
        for (int i = 0; i < data1.length; i++)
        {
            cmdbuffer[i] = data1[i];
        }
        for (int i = 0; i < data2.length; i++)
        {
            cmdbuffer[data1.length + i] = data2[i];
        }
        return makeCmd(ss, SmartPlug86Command.SS_SET_DINGSHI, cmdbuffer, netType, ncb);
    }

    /**
     * 设置循环任务
     *
     * @param sdb
     * @param netType
     * @param ncb
     * @return
     */
    public UDPData getSetSSCycle(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb)
    {
        MyRecord.RecordInfo("获取设置循环命令", this);

        SmartPlug86 ss = (SmartPlug86) sdb;
        byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(), ss.getSmartdevice_pwd());
        // Same layout again, with the task bytes taken from getCmd of the interval task.
        byte[] data2 = ss.getmPlug86IntervalTask().getCmd();
        byte[] cmdbuffer = new byte[(data1.length + data2.length)];
        for (int i = 0; i < data1.length; i++)
        {
            cmdbuffer[i] = data1[i];
        }
        for (int i = 0; i < data2.length; i++)
        {
            cmdbuffer[data1.length + i] = data2[i];
        }
        return makeCmd(ss, SmartPlug86Command.SS_SET_CYCLE, cmdbuffer, netType, ncb);
    }

    /**
     * 设置时间命令
     *
     * @param sdb
     * @param netType
     * @param ncb
     * @return
     */
    public UDPData getSetSSTime(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb)
    {
        MyRecord.RecordInfo("获取设置时间命令", this);

        // Uses only SmartDeviceBean accessors and converts the MAC string itself, so this getter
        // accepts a bean that is not a SmartPlug86.
        byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, MyTools.strMacToByte(sdb.getSmartdevice_mac()), sdb.getSmartdevice_pwd());
        // Appends the 8-byte time block, so with a 19-byte prefix the payload is 27 bytes.
        byte[] data2 = getPhoneTime();
        byte[] cmdbuffer = new byte[(data1.length + data2.length)];
        for (int i = 0; i < data1.length; i++)
        {
            cmdbuffer[i] = data1[i];
        }
        for (int i = 0; i < data2.length; i++)
        {
            cmdbuffer[data1.length + i] = data2[i];
        }
        return makeCmd(sdb, SS_SET_TIME, cmdbuffer, netType, ncb);
    }

    /**
     * 修改插座可用状态命令
     *
     * @param sdb
     * @param netType
     * @param ncb
     * @param use
     * @return
     */
    public UDPData getSetSSUse(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb, boolean use)
    {
        MyRecord.RecordInfo("获取设置可用命令", this);

        SmartPlug86 ss = (SmartPlug86) sdb;
        byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(), ss.getSmartdevice_pwd());
        byte[] data2 = new byte[2];
        byte[] cmdbuffer = new byte[(data1.length + data2.length)];
        // The leading 1 counts the one value byte that follows.
        data2[0] = 1;
        // The value is inverted: use == true sends 0 and use == false sends 1, unlike
        // getSetSharedCmd where true sends 1.
        data2[1] = (byte) (use ? 0 : 1);
        for (int i = 0; i < data1.length; i++)
        {
            cmdbuffer[i] = data1[i];
        }
        for (int i = 0; i < data2.length; i++)
        {
            cmdbuffer[data1.length + i] = data2[i];
        }
        return makeCmd(ss, SS_SET_DEVICE_USE, cmdbuffer, netType, ncb);
    }

    /**
     * 修改名称命令
     *
     * @param sdb
     * @param netType
     * @param ncb
     * @param name
     * @return
     */
    public UDPData getSetNameCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb, String name)
    {
        MyRecord.RecordInfo("获取设置名称命令", this);

        UDPData udp = null;
        // A fresh SmartPlug86 receives the MAC string through setMacStr, and its get_mac supplies
        // the MAC bytes, so sdb itself is never cast.
        SmartPlug86 ss = new SmartPlug86();
        ss.setMacStr(sdb.getSmartdevice_mac());
        byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(), sdb.getSmartdevice_pwd());
        byte[] data2 = getSetNameCmd(name);
        // When the prefix is null or the name could not be encoded, no frame is built and null is
        // returned.
        if ((data1 != null) && (data2 != null))
        {
            byte[] cmdbuffer = new byte[(data1.length + data2.length)];
            for (int i = 0; i < data1.length; i++)
            {
                cmdbuffer[i] = data1[i];
            }
            for (int i = 0; i < data2.length; i++)
            {
                cmdbuffer[data1.length + i] = data2[i];
            }
            udp = makeCmd(sdb, SS_SET_NAME, cmdbuffer, netType, ncb);
        }
        return udp;
    }

    /**
     * 查询设备类型
     *
     * @param sdb
     * @param netType
     * @param ncb
     * @return
     */
    public UDPData getQuaryDeviceTypeCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb)
    {
        MyRecord.RecordInfo("获取查询设备类型命令", this);

        SmartPlug86 sp = (SmartPlug86) sdb;
        return makeCmd(sdb, SS_QUARY_DEVICE_TYPE, getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(), sp.getSmartdevice_pwd()), netType, ncb);
    }

    /**
     * 查询共享命令
     *
     * @param sdb
     * @param netType
     * @param ncb
     * @return
     */
    public UDPData getQuarySharedCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb)
    {
        MyRecord.RecordInfo("获取查询共享命令", this);

        SmartPlug86 sp = (SmartPlug86) sdb;
        return makeCmd(sdb, SS_QUARY_SHARED, getSmartSocketCmd(MyPhone.PhoneMac, sp.get_mac(), sp.getSmartdevice_pwd()), netType, ncb);
    }

    /**
     * 设置共享命令
     *
     * @param sdb
     * @param netType
     * @param ncb
     * @return
     */
    public UDPData getSetSharedCmd(SmartDeviceBean sdb, SystemCenter.NetType netType, NetCallBack ncb, boolean shared)
    {
        MyRecord.RecordInfo("获取设置共享命令", this);

        SmartPlug86 ss = (SmartPlug86) sdb;
        byte[] data1 = getSmartSocketCmd(MyPhone.PhoneMac, ss.get_mac(), ss.getSmartdevice_pwd());
        Log.d("plugapp","devlog");
        // Appends [1][shared ? 1 : 0].
        byte[] data2 = getSetSharedCmd(shared);
        byte[] cmdbuffer = new byte[(data1.length + data2.length)];
        for (int i = 0; i < data1.length; i++)
        {
            cmdbuffer[i] = data1[i];
        }
        for (int i = 0; i < data2.length; i++)
        {
            cmdbuffer[data1.length + i] = data2[i];
        }
        return makeCmd(ss, SS_SET_SHARED, cmdbuffer, netType, ncb);
    }

    /**
     * 广播查找插座
     *
     * @return
     */
    public UDPData getBroadcastFindCmd()
    {
        MyRecord.RecordDebug("获取广播查找插座命令", this);
        // No device, payload or callback, and always LOCAL; the result is a 9-byte frame with
        // length field 1 and BROADCAST_FIND as the function byte.
        return makeCmd(null, BROADCAST_FIND, null, SystemCenter.NetType.LOCAL, null);
    }

// ===========================================================================
// Anaylise
// ===========================================================================

    /**
     * 解析接收到的指令
     *
     * @param recvData
     * @return
     */
    public UDPData analysisRecvData(UDPData recvData, SystemCenter.NetType netType)
    {
        UDPData udp = null;
        // mRecvData must hold a byte array, otherwise the cast throws.
        byte[] recv = (byte[]) recvData.mRecvData;
        // Frames that fail framing or are 12 bytes or shorter yield null rather than a partly
        // filled UDPData.
        if (checkData(recv) && (recv.length > ACK_MAC_POS_E))
        {
            udp = new UDPData();

            // Index 5 holds the function id, as makeCmd writes it.
            byte fun = recv[5];
            switch (netType)
            {
                case GLOBAL:
                    // Replies over the GLOBAL path carry GLOABL_FLAG; clearing it lets callers
                    // match mFunId against the plain constants. Example: 0xA3 becomes 35,
                    // SS_OPERATE_ACK.
                    fun &= 0x7f;
                    break;
                case LOCAL:
                    break;
                default:
                    break;
            }
            SmartPlug86 smartdevice = new SmartPlug86();
            // The MAC bytes are read into a temporary SmartPlug86, which is used to produce the
            // MAC string for the bean.
            smartdevice.set_mac(MyTools.getPartData(recv, ACK_MAC_POS_S, ACK_MAC_POS_E));

            SmartDeviceBean sdb = new SmartDeviceBean();
            byte deviceType = recv[2];
            // checkData already required index 2 to equal FunSmartPlug, so on this path the type
            // is always set to PLUG86.
            switch(deviceType)
            {
                case FunSmartPlug:
                    sdb.setSmartType(SmartDeviceBean.SmartDeviceType.PLUG86);
                    break;
            }
            sdb.setSmartdevice_mac(smartdevice.getMacStr());
            sdb.setSmartdevice_ip(recvData.mSrcIp);
            udp.mSmartDevice = sdb;
            udp.mFunId = fun;
            // The raw bytes and source IP are passed on unchanged so callers can read fields past
            // the MAC.
            udp.mRecvData = recvData.mRecvData;
            udp.mSrcIp = recvData.mSrcIp;
        }
        return udp;
    }

    /**
     * 分析广播响应
     *
     * @param data
     * @return
     */
    public UDPData analysisBroadcastFindACK(byte[] data)
    {
        MyRecord.RecordDebug("分析广播查找插座返回", this);
        SmartPlug86 smartdevice = new SmartPlug86();
        UDPData udp = null;
        // Unlike analysisRecvData, this method does not run checkData; the only guard is the
        // 13-byte minimum length.
        if ((data == null) || (data.length <= ACK_MAC_POS_E))
        {
            return null;
        }
        smartdevice.set_mac(MyTools.getPartData(data, ACK_MAC_POS_S, ACK_MAC_POS_E));
        // Everything after the MAC except the last byte is handed to setNamePwdSsid, which fills
        // the name, password and ssid that are copied below.
        smartdevice.setNamePwdSsid(MyTools.getPartData(data, ACK_MAC_POS_E + 1, data.length - 1));
        udp = new UDPData();
        // The id is set to BROADCAST_FIND_ACK without reading index 5 of the data.
        udp.mFunId = BROADCAST_FIND_ACK;
        byte deviceType = data[2];
        SmartDeviceBean sdb = new SmartDeviceBean();
        sdb.setSmartdevice_mac(smartdevice.getMacStr());
        sdb.setSmartdevice_name(smartdevice.getSmartdevice_name());
        sdb.setSmartdevice_find(1);
        sdb.setSmartdevice_pwd(smartdevice.getSmartdevice_pwd());
        sdb.setSmartdevice_icon("");
        sdb.setSmartdevice_ssid(smartdevice.getSmartdevice_ssid());
        // Because framing is not checked here, a device-kind byte other than FunSmartPlug leaves
        // the bean's type unset.
        switch(deviceType)
        {
            case FunSmartPlug:
                sdb.setSmartType(SmartDeviceBean.SmartDeviceType.PLUG86);
                break;
        }
        udp.mSmartDevice = sdb;
        return udp;
    }
// ===========================================================================
// CheckData
// ===========================================================================
    /**
     * 找到指令头和长度
     *
     * @param data
     * @return
     */
    private boolean checkData(byte[] data)
    {
        // Accepts only frames with two HEAD bytes, FunSmartPlug at index 2, two END bytes at the
        // tail, and a length field that agrees with the frame size.
        if ((data == null) || (data.length < PACKETMINLEN))
        {
            MyRecord.RecordError("帧封装不对", this);
            return false;
        }
        int len = data.length;
        boolean flag = false;
        if (((data[0] == HEAD) && (data[1] == HEAD) && (data[2] == FunSmartPlug) && (data[len - 1] == END)) && (data[len - 2] == END))
        {
            // Index 4 is the high byte and index 3 the low byte; both are masked with 0xff so
            // bytes above 127 are not read as negative.
            int dataLen = (data[(4)] & 0xff) * 256 + (data[(3)] & 0xff);
            // The frame length minus the 9 framing bytes, plus 1 for the function byte, must equal
            // the field. Example: a 28-byte frame needs the field to be 20.
            if (len - PACKETMINLEN + 1 != dataLen)
            {
                MyRecord.RecordError("长度不对", this);
            }
            else
            {
                flag = true;
            }
        }
        else
        {
            MyRecord.RecordError("帧封装不对", this);
        }
        return flag;
    }

// ===========================================================================
// Command Parts
// ===========================================================================
    /**
     * 获取手机时间16进制byte[]
     *
     * @return
     */
    private byte[] getPhoneTime()
    {
        byte[] cmdbuffer = null;
        int pos = 0;
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so a raw value of 2 is sent as 3.
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        cmdbuffer = new byte[8];
        // The leading 7 counts the two year bytes and the five one-byte fields that follow.
        cmdbuffer[pos++] = 7; //长度
        // The year is split by getByte2, the same split makeCmd uses for the frame length field.
        cmdbuffer[pos++] = MyTools.getByte2(year)[0]; //年低
        cmdbuffer[pos++] = MyTools.getByte2(year)[1]; //年高
        cmdbuffer[pos++] = (byte) month; //月
        cmdbuffer[pos++] = (byte) date; //日
        cmdbuffer[pos++] = (byte) hour; //时
        cmdbuffer[pos++] = (byte) min; //分
        cmdbuffer[pos++] = (byte) sec; //秒
        return cmdbuffer;
    }

    /**
     * 获取修改名称命令
     *
     * @param name
     * @return
     */
    public byte[] getSetNameCmd(String name)
    {
        byte[] data = null;
        try
        {
            // Each GB2312 Chinese character takes two bytes and each ASCII character one, so
            // "Lamp" encodes to 4 bytes.
            data = name.getBytes("GB2312");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        byte[] cmdbuffer = null;
        if (data != null)
        {
            int len = data.length;
            int pos = 0;
            // Result is [length][name bytes]; for "Lamp" that is 5 bytes starting with 4. It stays
            // null when the encoding fails.
            cmdbuffer = new byte[len + 1];
            MyRecord.RecordInfo("修改名称:" + name, this);
            MyRecord.RecordInfo("名称长度:" + (len), this);
            MyRecord.RecordInfo("名称数组:" + Arrays.toString(data), this);
            // The cast keeps only the low 8 bits, so the length byte is exact only for names of up
            // to 255 encoded bytes.
            cmdbuffer[pos++] = (byte) len; //名字长度
            for (int i = 0; i < len; i++)
            {
                cmdbuffer[pos++] = data[i]; //名字GB2312编码
            }
        }
        return cmdbuffer;
    }

    /**
     * 获取设置共享命令
     *
     * @param shared
     * @return
     */
    public byte[] getSetSharedCmd(boolean shared)
    {
        int pos = 0;
        byte[] cmdbuffer = new byte[2];
        // The leading 1 counts the single state byte that follows it.
        cmdbuffer[pos++] = 1;
        cmdbuffer[pos++] = (byte) (shared ? 1 : 0); //共享状态
        return cmdbuffer;
    }
}
