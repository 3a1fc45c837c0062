/*
 * Builds outgoing UDP command frames for a smoke detector and parses the frames it sends back. The
 * public get methods build a data field from the phone MAC, the device MAC and the password, add
 * time or name bytes where needed, and hand it to makeCmd. makeCmd wraps it as head, head, device
 * type, two length bytes, function code, data, check byte, end, end, and stores it in a UDPData
 * with the device and callback. Incoming frames go through checkData and then analysisRecvData, or
 * through analysisBroadcastFindACK for discovery replies. Every constructor call refills the
 * static request-to-ack map, which all instances share.
 */
package com.aldaza.tech.midi.smart.detector.command;

import cn.l15.smart_home_library.db.SmartDeviceBean;

import com.aldaza.tech.midi.smart.detector.entity.SmartDetector;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.net.UDPData;
import com.aldaza.tech.midi.smart.utils.MyPhone;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 烟雾检测仪命令
 */
public class SmartDetectorCommand {
    
    /**
     * 智能烟雾检测仪命令
     */
    final static public byte HEAD = (byte)0x24;			//帧头
    /**
     * Frames start with HEAD twice and end with END twice; makeCmd writes both pairs and checkData
     * compares all four bytes.
     */
    final static public byte END = (byte)0x23;			//帧尾
    /**
     * In GLOBAL mode this bit is ORed into every function code except BROADCAST_FIND;
     * analysisRecvData clears it again with 0x7F.
     */
    final static public byte GLOABL_FLAG = (byte)0x80;
    final static public byte FunSmartDetector = (byte)0x06;	//检测仪
    /**
     * Two head bytes, type, two length bytes, function code, check byte and two end bytes make 9;
     * makeCmd adds the data length to this.
     */
    final static public byte PACKETMINLEN = (byte)9;				//最短包长=无数据域
    
    final static public byte BROADCAST_FIND = (byte)0x48;		//广播查找检测仪
    final static public byte BROADCAST_FIND_ACK = (byte)0x0A;	//广播查找检测仪返回
    final static public byte SD_QUARY_STATE = (byte)0x40;		//请求检测仪状态
    final static public byte SD_QUARY_STATE_ACK = (byte)0x41;	//检测仪状态返回
    
    final static public byte SD_SET_TIME = (byte)0x01;			//设置检测仪时间
    final static public byte SD_SET_TIME_ACK =(byte)0x02;      	//设置检测仪时间返回
    final static public byte SD_SET_NAME = (byte)0x0D;			//设置检测仪名称
    final static public byte SD_SET_NAME_ACK = (byte)0x0E;      //设置检测仪名称返回
       
    
    final static public byte SD_QUARY_DETECTOR_ALL = 0x45;		//获取查询检测仪器所有配置参数
    final static public byte SD_QUARY_DETECTOR_ALL_ACK = 0x46;	//获取查询检测仪器所有配置参数返回
    
    /**
     * Start and end positions handed to MyTools.getPartData to cut the device MAC out of a reply
     * frame.
     */
    final static public byte ACK_MAC_POS_S = 7;
    final static public byte ACK_MAC_POS_E = 12;
    final static public byte SS_PWD_ERROR_ACK = 25;				//插座MAC、密码错误
    
    /**
     * makeCmd always writes this constant into the check-byte slot.
     */
    final static public byte CHECKBIT = 0;        				//校验码	

    /**
     * Static, so every instance reads and writes the same map; the keys are request codes and the
     * values are the ack codes expected back.
     */
    static public Map<Byte, Byte> mDetetorCmdMap = new HashMap<Byte, Byte>();

    /**
     * Each construction puts the same four pairs again, so the map stays at four entries no matter
     * how many instances exist.
     */
    public SmartDetectorCommand(){
        
        mDetetorCmdMap.put(SD_QUARY_STATE, SD_QUARY_STATE_ACK);
        mDetetorCmdMap.put(SD_QUARY_DETECTOR_ALL, SD_QUARY_DETECTOR_ALL_ACK);
        mDetetorCmdMap.put(SD_SET_NAME, SD_SET_NAME_ACK);
        mDetetorCmdMap.put(SD_SET_TIME, SD_SET_TIME_ACK);
    }
    
    /**
     * 组成命令
     * @param funID      功能码
     * @param sendData   数据域
     * @param type       网络类型
     * @return           命令包
     */
    private UDPData makeCmd(SmartDeviceBean sdb, byte funID, byte[] sendData, SystemCenter.NetType type, NetCallBack ncb){
        
        UDPData data;
        
        // A null data field counts as empty; the broadcast find command is built this way and
        // comes out as a 9-byte frame.
        int dataLen = null == sendData ? 0 : sendData.length;
        int index = 0;
        byte[] cmdBuffer = new byte[PACKETMINLEN + dataLen];
        
        cmdBuffer[index++] = HEAD;
        cmdBuffer[index++] = HEAD;

        data = new UDPData();
        cmdBuffer[index++] = FunSmartDetector;
        
        //长度,高8位前,低8位后
        cmdBuffer[index++] = MyTools.getByte2(dataLen + 1)[0];
        // The length value is dataLen + 1 because it also counts the function byte; for example,
        // 20 data bytes give a length of 21.
        cmdBuffer[index++] = MyTools.getByte2(dataLen + 1)[1];
        
        //功能码添加
        switch (type){
            
            // Local frames carry the function code unchanged.
            case LOCAL:
                
                cmdBuffer[index++] = funID;
                break;
                
            case GLOBAL:
                
                // Discovery keeps its plain code even on the global path, so only device commands
                // get the global bit.
                if(BROADCAST_FIND == funID){
                    
                    cmdBuffer[index++] = funID;
                }else{
                    
                    cmdBuffer[index++] = (byte)(funID | GLOABL_FLAG);
                }
                break;
             
            default:
        }
        
        for(int i = 0; i < dataLen; i ++){
            
            cmdBuffer[index ++] = sendData[i];
        }
        
        // The check byte and both end bytes fill the last three slots, so index ends equal to the
        // buffer length.
        cmdBuffer[index++] = CHECKBIT;
        cmdBuffer[index++] = END;
        cmdBuffer[index++] = END;
        
        // mFunId keeps the code without the global bit, even when the frame itself carries the
        // flagged code.
        data.mFunId = funID;
        data.mSendData = cmdBuffer;
        data.mSmartDevice = sdb;
        data.mNetCallBack = ncb;
        
        return data;
    }
    
    /**
     * 获取插座命令的数据域，主要有手机MAC、插座MAC、密码
     * @param phoneMac       手机MAC
     * @param smartMac       插座MAC
     * @param smartPwd       插座密码
     * @return               get出来的数据域
     */
    private byte[] getSmartSocketCmd(byte[] phoneMac, byte[] smartMac, String smartPwd){
        
        // This stays null unless both MACs are given, and the callers treat null as "no data
        // field".
        byte[] cmdBuffer = null;		//命令域
        
        if((null != phoneMac) && (null != smartMac)){
            
            // A missing password becomes empty, so its length byte is 0 and no password bytes
            // follow.
            if(null == smartPwd){
                
                smartPwd = "";
            }
            
            // Each field is a length byte followed by its bytes; a 6-byte phone MAC, a 6-byte
            // device MAC and the password "1234" give 1+6+1+6+1+4 = 19 bytes.
            cmdBuffer = new byte[1 + phoneMac.length + 1 + smartMac.length + 1 + smartPwd.length()];
            int index = 0;
            
            //电话MAC
            cmdBuffer[index ++] = (byte)phoneMac.length;
            
            for(int i = 0; i < phoneMac.length; i ++){
                
                cmdBuffer[index ++] = phoneMac[i];
            }
            
            MyRecord.RecordDebug("手机MAC:" + Arrays.toString(phoneMac), this);
            
            //插座MAC
            cmdBuffer[index ++] = (byte)smartMac.length;
            
            for(int i = 0; i < smartMac.length; i ++){
                
                cmdBuffer[index ++] = smartMac[i];
            }
            
            MyRecord.RecordDebug("插座MAC:" + Arrays.toString(smartMac), this);
            
            //插座密码
            cmdBuffer[index ++] = (byte)smartPwd.length();
            
            for(int i = 0; i < smartPwd.length(); i ++){
                
                // Each char is cast to a byte, so only its low 8 bits are sent; that gives one
                // byte per ASCII character.
                cmdBuffer[index ++] = (byte)smartPwd.charAt(i);
            }
        }
        
        return cmdBuffer;
    }
    
    /**
     * 获取查询检测仪状态命令
     * @param sdb
     * @param type
     * @param ncb
     * @return
     */
    public UDPData getQuarySDStateCmd(SmartDeviceBean sdb, SystemCenter.NetType type, NetCallBack ncb){
        
        MyRecord.RecordDebug("检测仪获取查询设备状态命令", this);

        // If getSmartSocketCmd returns null, makeCmd still builds a frame, but with an empty data
        // field.
        return makeCmd(sdb,
                SD_QUARY_STATE, 
                getSmartSocketCmd(MyPhone.PhoneMac, MyTools.strMacToByte(sdb.getSmartdevice_mac()), sdb.getSmartdevice_pwd()), 
                type,
                ncb);
    }
    
    /**
     * 获取设置检测仪时间命令
     * @param sdb
     * @param type
     * @param ncb
     * @return
     */
    public UDPData getSetSSTime(SmartDeviceBean sdb, SystemCenter.NetType type, NetCallBack ncb){
        
        UDPData sendData;
        byte[] setTimeBuffer;
        MyRecord.RecordDebug("检测仪获取设置时间命令", this);
        
        byte[] smartTuyaBuffer = getSmartSocketCmd(MyPhone.PhoneMac, MyTools.strMacToByte(sdb.getSmartdevice_mac()), sdb.getSmartdevice_pwd());
        // An 8-byte time block: a count byte followed by year, month, day, hour, minute and
        // second.
        byte[] phoneTimeBuffer = getPhoneTime();
        
        // If the MAC/password block could not be built, no command is made and null is returned.
        if(null == smartTuyaBuffer){
            return null;
        }
        
        // The data field is the MAC/password block followed directly by the time block; with the
        // 19-byte example above it is 27 bytes.
        setTimeBuffer = new byte[smartTuyaBuffer.length + phoneTimeBuffer.length];
        
        for(int i = 0; i < smartTuyaBuffer.length; i ++){
            
            setTimeBuffer[i] = smartTuyaBuffer[i];
        }
        
        for(int i = 0; i < phoneTimeBuffer.length; i ++){
            
            setTimeBuffer[smartTuyaBuffer.length + i] = phoneTimeBuffer[i];
        }
        
        sendData = makeCmd(sdb,
                SD_SET_TIME, 
                setTimeBuffer, 
                type,
                ncb);
        
        return sendData;
    }
    
    /**
     * 获取设置插座名称命令
     * @param sdb
     * @param type
     * @param ncb
     * @param Name
     * @return
     */
    public UDPData getSetNameCmd(SmartDeviceBean sdb, SystemCenter.NetType type, NetCallBack ncb,String Name){
        
        MyRecord.RecordInfo("检测仪获取设置名称命令", this);
        
        UDPData sendData = null;
        byte[] setNameBuffer;
        
        byte[] smartTuyaBuffer = getSmartSocketCmd(MyPhone.PhoneMac, MyTools.strMacToByte(sdb.getSmartdevice_mac()), sdb.getSmartdevice_pwd());
        // Null when the name cannot be encoded in GB2312, and in that case no command is built.
        byte[] setNameStrBuffer = getSetNameCmd(Name);
        
        // Either block missing leaves sendData null, so callers must expect a null result.
        if((null != smartTuyaBuffer) && (null != setNameStrBuffer)){
            
            setNameBuffer = new byte[smartTuyaBuffer.length + setNameStrBuffer.length];
            
            for(int i = 0; i < smartTuyaBuffer.length; i ++){
                
                setNameBuffer[i] = smartTuyaBuffer[i];
            }
            
            for(int i = 0; i < setNameStrBuffer.length; i ++){
                
                setNameBuffer[smartTuyaBuffer.length + i] = setNameStrBuffer[i];
            }
            
            sendData = makeCmd(sdb,
                    SD_SET_NAME, 
                    setNameBuffer, 
                    type,
                    ncb);
        }
        
        return sendData;
    }
    
    /**
     * 查询检测仪所有参数命令
     * @param sdb          设备
     * @param type         网络类型
     * @param ncb          回调
     * @return
     */
    public UDPData getQuaryDetectorAllParamsCmd(SmartDeviceBean sdb, SystemCenter.NetType type, NetCallBack ncb){
        
        MyRecord.RecordInfo("获取查询检测仪所有参数命令", this);
        
        return makeCmd(sdb,
                SD_QUARY_DETECTOR_ALL, 
                getSmartSocketCmd(MyPhone.PhoneMac, MyTools.strMacToByte(sdb.getSmartdevice_mac()), sdb.getSmartdevice_pwd()), 
                type,
                ncb);
    }
    
    /**
     * 获取广播查找插座命令
     * @return
     */
    public UDPData getBroadcastFindCmd(){
        
    	 MyRecord.RecordDebug("检测仪获取广播查找插座命令", this);
         
        // Discovery has no target device, no data and no callback, and it is always sent as a
        // LOCAL frame of PACKETMINLEN bytes.
        return makeCmd(null, BROADCAST_FIND, null, SystemCenter.NetType.LOCAL, null);
    }
    
    /**
     * 解析返回的数据
     * @param recvData 接收到的数据包
     * @param type 网络类型
     * @return  如果成功解析成功,返回UDPData对象,否则返回空
     */
    public UDPData analysisRecvData(UDPData recvData, SystemCenter.NetType type){
        
        UDPData data = null;
        // mRecvData is cast straight to byte[], so the received payload must be a byte array.
        byte[] recv = (byte[])recvData.mRecvData;

        if(checkData(recv)){
            
            data = new UDPData();
            // The function code sits at offset 5, after the two head bytes, the type byte and the
            // two length bytes.
            int index = 5;
            
            byte fun = recv[index];
            
            switch(type){
                
                case LOCAL:
                    break;
                    
                case GLOBAL:
                    // Clears the global flag bit so that replies over either network type yield
                    // the same ack code, for example 0x41 for a state reply.
                    fun &= (byte)0x7F;
                    break;
                    
                default:
                    break;
            }
            
            SmartDetector tmp = new SmartDetector();
            // The MAC is read from the fixed reply offsets and goes through SmartDetector so it
            // gets the same MAC form that discovery produces.
            tmp.set_mac(MyTools.getPartData(recv, ACK_MAC_POS_S, ACK_MAC_POS_E));
            
            SmartDeviceBean sdb = new SmartDeviceBean();
            // checkData has already required byte 2 to equal FunSmartDetector, so on this path the
            // DETECTOR case is always taken.
            byte deviceType = recv[2];
            
            switch(deviceType){
                
                case FunSmartDetector:
                    
                    sdb.setSmartType(SmartDeviceBean.SmartDeviceType.DETECTOR);
                    break;

                default:
            }
            sdb.setSmartdevice_mac(tmp.getSmartdevice_mac());
            // The device IP comes from the packet source address and not from the frame contents.
            sdb.setSmartdevice_ip(recvData.mSrcIp);
            
            data.mSmartDevice = sdb;
            data.mFunId = fun;
            data.mRecvData = recvData.mRecvData;
            data.mSrcIp = recvData.mSrcIp;
        }
        
        return data;
    }
    
    /**
     * 分析返回的广播查找插座的响应
     * @param data 接收到的数据包
     * @return      返回的对象
     */
    public UDPData analysisBroadcastFindACK(byte[] data){
        
        MyRecord.RecordDebug("分析广播查找插座返回", this);
        
        UDPData udpData;
        SmartDetector tmp = new SmartDetector();
        
        // Replies shorter than 12 bytes cannot hold the MAC range, so they yield null instead of a
        // device.
        if((null == data) || (data.length < 12)) {
            
            udpData = null;
        }else{ 
    
            //插座数据解析
            tmp.set_mac(MyTools.getPartData(data, ACK_MAC_POS_S, ACK_MAC_POS_E));
            // Bytes from offset 13 to the last index go to SmartDetector, which splits them into
            // name, password and SSID for the getters used below.
            tmp.setNamePwdSsid(MyTools.getPartData(data, 13, data.length - 1));
            
            udpData = new UDPData();
            udpData.mFunId = BROADCAST_FIND_ACK;

            int index = 2;
            // This path skips checkData, so the device type is not checked; any type other than
            // FunSmartDetector leaves the smart type unset.
            byte deviceType = data[index];
            
            //设置返回
            SmartDeviceBean sdb = new SmartDeviceBean();
            sdb.setSmartdevice_mac(tmp.getSmartdevice_mac());
            sdb.setSmartdevice_name(tmp.getSmartdevice_name());
            // Marks the device as discovered by the broadcast search.
            sdb.setSmartdevice_find(1);
            sdb.setSmartdevice_pwd(tmp.getSmartdevice_pwd());
            sdb.setSmartdevice_icon("");
            sdb.setSmartdevice_ssid(tmp.getSmartdevice_ssid());
            
            switch(deviceType){
                
                case FunSmartDetector:
                    
                    sdb.setSmartType(SmartDeviceBean.SmartDeviceType.DETECTOR);
                    break;

                default:
            }
            
            udpData.mSmartDevice = sdb;
        }
        
        return udpData;
    }
    
    /**
     * 验证包
     * @param data 数据包
     * @return 是否验证成功
     */
    private boolean checkData(byte[] data){
        
        boolean bResult = true;
        
        // A frame shorter than 9 bytes cannot hold the fixed fields, so it fails before any index
        // is read.
        if((null == data) || (data.length < PACKETMINLEN)){
            
            MyRecord.RecordError("帧封装不对", this);
            
            return false;
        }
        
        int len = data.length;
        
        // Only the framing bytes and the device type are compared; the length field and the check
        // byte are not read here.
        if((data[0] != HEAD) || (data[1] != HEAD) || (data[2] != FunSmartDetector) ||
                (data[len - 1] != END) || (data[len - 2] != END)){
            
            MyRecord.RecordError("帧封装不对", this);
            
            bResult = false;
        }
        
        return bResult;
    }
    
    /**
     * 获取JAVA手机系统时间
     * @return
     */
    private byte[] getPhoneTime(){
        
        // One count byte plus a two-byte year and five one-byte fields make 8 bytes.
        byte[] cmdBuffer = new byte[8];
        
        int index = 0;
        int year;		//年
        int month;		//月
        int day;		//日
        int hour;		//时
        int minute;		//分
        int second;		//秒 
        
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(calendar.MONTH) + 1;			//Java月份从0开始
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        
        // Leading count of the seven time bytes that follow: two for the year and five one-byte
        // fields.
        cmdBuffer[index ++] = 0x07;
        
        //年,高8位前,低8位后
        cmdBuffer[index++] = MyTools.getByte2(year)[0];
        // Year goes high byte first, the same order as the frame length field.
        cmdBuffer[index++] = MyTools.getByte2(year)[1];
        
        cmdBuffer[index ++] = (byte)month;
        cmdBuffer[index ++] = (byte)day;
        // HOUR_OF_DAY gives 0 to 23, so an afternoon time such as 14:05:09 is sent as 14, 5, 9.
        cmdBuffer[index ++] = (byte)hour;
        cmdBuffer[index ++] = (byte)minute;
        cmdBuffer[index ++] = (byte)second;
        
        return cmdBuffer;
    }
    
    /**
     * 获取插座名称的命令域
     * @param Name    插座名称
     * @return        插座名称的命令
     */
    public byte[] getSetNameCmd(String Name){
        
        byte[] cmdBuffer;
        byte[] bStr = null;
        int cmdLen = 0;
        
        try {
            
            // Name must not be null. If GB2312 is unsupported, bStr stays null and the method
            // returns null.
            bStr = Name.getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            
            e.printStackTrace();
        }
        
        if(null == bStr){
            
            cmdBuffer = null;
        }else{
            
            cmdLen = bStr.length;
            // One length byte followed by the encoded name bytes, so the count has to fit in a
            // single byte.
            cmdBuffer = new byte[1 + cmdLen];
            int index = 0;
            
            MyRecord.RecordInfo("修改名称:" + Name, this);
            MyRecord.RecordInfo("名称长度:" + cmdLen, this);
            MyRecord.RecordInfo("名称数组:" + Arrays.toString(bStr), this);
            
            // Each Chinese character takes two bytes in GB2312, so a four-character name gives a
            // length of 8.
            cmdBuffer[index ++] = (byte)cmdLen;
            
            for(int i = 0; i < cmdLen; i ++){
                
                cmdBuffer[index ++] = bStr[i];
            }
        }
        
        return cmdBuffer;
    }
}
