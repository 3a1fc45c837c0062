/*
 * Models a wall switch with up to three channels and fills its state from raw device packets. The
 * byte[] parse and set methods read fields at fixed offsets, mostly from index 20. They update
 * channel flags, online state, version, shared flag, child nodes and per-channel tasks. init()
 * allocates every array and task slot, and all three constructors call it first. Each of the three
 * channel slots holds a countdown, a program and an interval task, and setmTaskType keeps at most
 * one of them enabled. Display helpers then turn this state into on/off text, online text and an
 * icon.
 */
package com.aldaza.tech.midi.smart.wallswitch.entity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.l15.smart_home_library.db.SmartDeviceBean;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.utils.FileUtil;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SmartWallSwitch extends SmartDeviceBean implements Serializable{
	private static final long serialVersionUID = 3690130640119132301L;
	/**
	 * Ordinals are compared directly with a status byte in setmOperateState, so reordering these
	 * constants changes how packets are decoded.
	 */
	public enum SSOperateState{
		CLOSE,
		CLOSE_ERROR,
		OPEN,
		OPEN_LEAKAGE,
		OPEN_NOT_WORK,
		ERROR_LEAKAGE,
		NONE
	}
	/**
	 * isOnline counts CONNECTSERVER, WORKNORMAL, WORKSLEEP and DISABLE as online, while
	 * workStateToString shows DISABLE and NONE with the offline text.
	 */
	public enum SSOnlineState{
		NOTCONNECTSERVER,
		CONNECTSERVER,
		WORKNORMAL,
		WORKSLEEP,
		ERROR,
		DISABLE,
		NONE
	}

	
	/**
	 * Both arrays hold six bytes after init(). set_mac also writes their text forms: mMac into
	 * smartdevice_ssid and m24Mac into smartdevice_mac.
	 */
	private byte[] mMac ;
	private byte[] m24Mac;
	
	/**
	 * Bit (pos-1) holds the state of channel pos. It is written by setState and flipped by
	 * getState.
	 */
	public int openState;
	public int type;
	public String gateway_mac;
	public int openNum;
	/**
	 * Child devices appended by parseNodeInfo. Each child's gateway_mac is this device's
	 * smartdevice_mac.
	 */
	public ArrayList<SmartWallSwitch> nodeList;
	
	/**
	 * These three flags map to the codes 1 to 7 through parseSelectState and getSelectState.
	 */
	public boolean select1;
	public boolean select2;
	public boolean select3;
	
	
	private TaskType[] mTaskType;
	private WallSwitchCutdownTask[] mWallSwitchCutdownTask;
	private WallSwitchProgramTask[] mWallSwitchProgramTask;
	private WallSwitchIntervalTask[] mWallSwitchIntervalTask;
	private boolean mShared;
	private SSOperateState mOperateState;
	private SSOnlineState mOnline;

	private boolean mEnabled;
	private boolean mBgQueryFlag;
	private boolean mPwdErrorFlag;
	
	private String   mVersion;
	private int		mDeviceType;
	private	int		mNum;
	private int		currentStatus;
	private	int		mPower;
	
	/**
	 * Channel on flags taken from bits 0, 1 and 2 of a status byte. getOnOff only reads them when
	 * mNum is above zero.
	 */
	private boolean[] plugStatus;

	public SmartWallSwitch(){
		init();
	}
	
	public SmartWallSwitch(String iname,String iicon){
		init();
		smartdevice_name = iname;
		smartdevice_icon = iicon; 
	}
	
	/**
	 * Copies identity fields, MACs, flags and tasks from other. The task objects are rebuilt
	 * through their copy constructors. Fields not assigned here, such as type, openNum, mPower,
	 * mDeviceType and gateway_mac, keep their init() or default values.
	 */
	public SmartWallSwitch(SmartWallSwitch other){
		init();
		// other must have at least six bytes in each MAC array, or indexing throws.
		for(int i=0;i<6;i++){
			mMac[i] = other.get_mac()[i];
			m24Mac[i] = other.get_24mac()[i];
		}
		smartdevice_name   =  other.getSmartdevice_name();
		smartdevice_find   =  other.getSmartdevice_find();
		smartdevice_mac    =  other.getSmartdevice_mac();
		smartdevice_icon   =  other.getSmartdevice_icon();
		smartdevice_ip     =  other.getSmartdevice_ip();
		smartdevice_pwd    =  other.getSmartdevice_pwd();
		smartdevice_type   =  other.getSmartdevice_type();
		smartdevice_ssid   =  other.getSmartdevice_ssid();
		for(int i=0;i<3;i++){
			// getmTaskType recomputes the type from other's task enable flags and also stores it
			// in other's mTaskType.
			mTaskType[i] = other.getmTaskType(i);
			mWallSwitchCutdownTask[i] = new WallSwitchCutdownTask(other.getmWallSwitchCutdownTask(i));
			mWallSwitchProgramTask[i] = new WallSwitchProgramTask(other.getmWallSwitchProgramTask(i));
			mWallSwitchIntervalTask[i] = new WallSwitchIntervalTask(other.getmWallSwitchIntervalTask(i));
		}
		mShared =  other.ismShared();
		mOperateState = other.getmOperateState();
		mOnline = other.getmOnline();
		mBgQueryFlag = other.ismBgQueryFlag();
		mPwdErrorFlag = other.ismPwdErrorFlag();
		mEnabled = other.getmEnabled();
		mVersion = other.getmVersion();
		mNum = other.getmNum();
		openState = other.openState;
		currentStatus = other.getCurrentStatus();
		System.arraycopy(other.getPlugStatus(), 0, plugStatus, 0, 3);
		// addAll adds the same child object references, so both switches share their node objects.
		nodeList.addAll(other.nodeList);
	}
	
	/**
	 * Codes 1 to 3 select a single channel. 4 selects 1 and 2, 5 selects 1 and 3, 6 selects 2 and
	 * 3, and 7 selects all three. Any other value leaves all flags false. For example, 5 sets
	 * select1 and select3.
	 */
	public void parseSelectState(int selectState){
		select1 = select2 = select3 = false;
		switch (selectState) {
		case 1:
			select1 = true;
			break;
		case 2:
			select2 = true;
			break;
		case 3:
			select3 = true;
			break;
		case 4:
			select1 = true;
			select2 = true;
			break;
		case 5:
			select1 = true;
			select3 = true;
			break;
		case 6:
			select2 = true;
			select3 = true;
			break;
		case 7:
			select1 = true;
			select2 = true;
			select3 = true;
			break;
		default:
			break;
		}
	}
	
	/**
	 * This is the inverse of parseSelectState. Later checks overwrite earlier ones, so
	 * combinations win: select2 with select3 gives 2, then 3, then finally 6. No flags gives 0.
	 */
	public int getSelectState(){
		int selectState = 0;
		if(select1){
			selectState = 1;
		}
		if(select2){
			selectState = 2;
		}
		if(select3){
			selectState = 3;
		}
		if(select1 && select2){
			selectState = 4;
		}
		if(select1 && select3){
			selectState = 5;
		}
		if(select2 && select3){
			selectState = 6;
		}
		if(select1 && select2 && select3){
			selectState = 7;
		}
		return selectState;
	}
	
	/**
	 * With pos -1 the mask is returned unchanged. Otherwise bit pos-1 of openState is flipped,
	 * stored and returned. Trace for openState 5 and pos 2: temp is 2, openState drops to 1, temp
	 * becomes 3, and openState becomes 1+6=7.
	 */
	public int getState(int pos){
		if(pos==-1){
			return openState;
		}
		int temp = openState >> (pos-1);
		openState = openState - (temp << (pos-1));
		
		if(temp%2==0){
			temp = temp+1;
		}else{
			temp = temp-1;
		}
		openState = openState + (temp << (pos-1));
		return openState;
	}
	

	/**
	 * Only a packet whose byte 19 is 0x81 is read. Its channel count is at 20 and its mask at 22,
	 * and byte 21 is skipped. Any other packet changes nothing.
	 */
	public void setState(byte[] packData){  
		if(packData[19]==(byte)0x81){
			openNum = packData[20];
			openState = packData[22];
		}
	}

	/**
	 * Fills all three task slots and task types, so the index getters return objects for indexes 0
	 * to 2. mShared starts as true.
	 */
	private void init(){
		mMac 	= new byte[6];
		m24Mac 	= new byte[6];
		gateway_mac = "";
		plugStatus = new boolean[3];
		mTaskType = new TaskType[3];
		plugStatus[0] = false;
		plugStatus[1] = false;
		plugStatus[2] = false;
		mWallSwitchCutdownTask 	= new WallSwitchCutdownTask[3];
		mWallSwitchIntervalTask = new WallSwitchIntervalTask[3];
		mWallSwitchProgramTask 	= new WallSwitchProgramTask[3];
		nodeList = new ArrayList<>();
		currentStatus = 0;
		
		mOperateState 	= SSOperateState.NONE;
		mOnline 		= SSOnlineState.NONE;
		mNum			= 0;
		mVersion		= "";
		mEnabled 		= false;
		for(int i=0;i<3;i++){
			mWallSwitchCutdownTask[i] = 	new WallSwitchCutdownTask();
			mWallSwitchProgramTask[i] = 	new WallSwitchProgramTask();
			mWallSwitchIntervalTask[i]= 	new WallSwitchIntervalTask();
			mTaskType[i] = 					TaskType.NONE;
		}
		mShared 			= 	true;
		mBgQueryFlag 		= 	false;
		mPwdErrorFlag 		= 	false;
	}

	public enum TaskType {
		NONE,
		CUTDOWN_TASK,
		PROGRAM_TASK,
		INTERVALL_TASK
	}
	

	/**
	 * Byte 20 gives the node count. Each node record is nine bytes: a six-byte MAC, a type, an
	 * openNum and one skipped byte, with the first record at 21 and the next at 30. The loop stops
	 * when fewer than eight readable bytes remain. Nodes are appended without clearing nodeList,
	 * so repeated calls accumulate entries.
	 */
	public void parseNodeInfo(byte[] packData){
		int nodeNum = packData[20];
		int n = 21;
		for(int i=0;i<nodeNum;i++){
			if(n + 8 > packData.length){
				break;
			}
			SmartWallSwitch nodeBean = new SmartWallSwitch();
			byte[] mac = new byte[6];
			for(int j=0;j<mac.length;j++){
				mac[j] = packData[n++];
			}
			String macStr = MyTools.byteMacToString(mac);
			nodeBean.smartdevice_mac = macStr;
			nodeBean.gateway_mac = this.getSmartdevice_mac();
			nodeBean.type = packData[n++];
			nodeBean.openNum = packData[n++];
			n++;
			nodeList.add(nodeBean);
		}
	}
	
	/**
	 * position must be a valid nodeList index. The node's openNum comes from byte 20 and byte 21
	 * is skipped. Byte 22 is returned without being stored.
	 */
	public byte parseNodeState(byte[] packData,int position){
		int pos = 20;
		SmartWallSwitch nodeBean = nodeList.get(position);
		nodeBean.openNum = packData[pos++];
		pos++;
		return packData[pos];
	}

	/**
	 * choose is a channel index from 0 to 2. The task text is returned only when the task is
	 * available and its time is legal; otherwise a fixed text is returned.
	 */
	public String getDaojishiTaskTime(int choose){
		if(mWallSwitchCutdownTask[choose].ismAvaliable()&&mWallSwitchCutdownTask[choose].isTimeLegal())
			return mWallSwitchCutdownTask[choose].toString();
		else
			return "无倒计时任务";
	}
	public String getDingshiTaskInfo(int choose){
		if(mWallSwitchProgramTask[choose].ismAvaliable()&&mWallSwitchProgramTask[choose].isLegal())
			return mWallSwitchProgramTask[choose].getNextTaskString();
		else
			return "无定时任务";
			
	}
	public String getCycleTaskInfo(int choose){
		if(mWallSwitchIntervalTask[choose].ismAvaliable()&&mWallSwitchIntervalTask[choose].isTimeLegal())
			return mWallSwitchIntervalTask[choose].toString();
		else
			return "无循环定时";
	}
	public void setmVersion(String mVersion) {
		this.mVersion = mVersion;
	}
	
	public String getmVersion() {
		return mVersion;
	}
	/**
	 * Reads the payload from index 20 to the end. Its first byte is the version length, and that
	 * many following bytes are decoded as GB2312. On an encoding failure mVersion keeps its
	 * previous value.
	 */
	public void setmVersion(byte[] packData) {
		byte[] data = MyTools.getPartData(packData, 20, packData.length-1);
		int verLen = data[0];
		try {
			this.mVersion = new String(data,1,verLen,"GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
		
	public byte[] get_mac(){
		return mMac;
	}
	
	public byte[] get_24mac(){
		return m24Mac;
	}

	/**
	 * Returns the text form of mMac, which set_mac stores in smartdevice_ssid. setMacStr does not
	 * update that string.
	 */
	public String getMacStr() {
		return smartdevice_ssid;
	}
	
	public void setMacStr(String mac) {
		mMac = MyTools.strMacToByte(mac);
	}
	
	public String get24MacStr() {
		return smartdevice_mac;
	}
	

	/**
	 * Unlike setMacStr, this keeps the string and byte forms in step.
	 */
	public void  set24MacStr(String mac) {
		this.smartdevice_mac = mac;
		m24Mac = MyTools.strMacToByte(mac);
	}

	
	public void setmOperateState(SSOperateState mOperateState) {
		this.mOperateState = mOperateState;
	}

	public SSOperateState getmOperateState() {
		return mOperateState;
	}
	
	/**
	 * Reads the fourth byte from the end. Ordinals 2, 3 and 4 map to OPEN. Ordinals 0 and 1, and
	 * every other value including 5, map to CLOSE. Each branch also logs through MyRecord.
	 */
	public void setmOperateState(byte[] packData){
		byte val = packData[packData.length-4];
		if(val==SSOperateState.OPEN.ordinal()){
			MyRecord.RecordInfo("返回为打开状态",this);
			mOperateState = SSOperateState.OPEN;
		}
		else if(val==SSOperateState.OPEN_LEAKAGE.ordinal()){
			mOperateState = SSOperateState.OPEN;
			MyRecord.RecordInfo("返回为打开状态",this);
		}
		else if(val == SSOperateState.OPEN_NOT_WORK.ordinal()){
			mOperateState = SSOperateState.OPEN;
			MyRecord.RecordInfo("返回为打开状态",this);
		}else if(val==SSOperateState.CLOSE.ordinal()){
			MyRecord.RecordInfo("返回为关闭状态",this);
			mOperateState = SSOperateState.CLOSE;
		}
		else if(val == SSOperateState.CLOSE_ERROR.ordinal()){
			mOperateState = SSOperateState.CLOSE;
			MyRecord.RecordInfo("返回为关闭状态",this);
		}else{
			mOperateState = SSOperateState.CLOSE;
			MyRecord.RecordInfo("返回为关闭状态",this);
		}
	}
	
	
	/**
	 * This goes through getOnOff, so it carries that method's side effect on mOnline.
	 */
	public boolean isOn() {
		if (getOnOff().equals("ON")) 
			return true;
		else 
			return false;
	}
	
	public int getmDeviceType()
	{
		return mDeviceType;
	}
	public void setmDeviceType(int mDeviceType)
	{
		this.mDeviceType = mDeviceType;
	}
	
	/**
	 * Starts as OFF and becomes ON when mNum is above zero and any channel flag is set. An offline
	 * state then blanks the text. A password error is checked last, so its marker wins even when
	 * offline, and it also forces mOnline to CONNECTSERVER.
	 */
	public String getOnOff() {
		String onOff = "OFF";
		if(mNum > 0)
		{
			boolean result = plugStatus[0] | plugStatus[1] | plugStatus[2];
			if(result)
			{
				onOff = "ON";
			}
			else
			{
				onOff = "OFF";
			}
		}
		if (!isOnline()) {
			onOff = "";
		}
		if (mPwdErrorFlag) {
			mOnline = SSOnlineState.CONNECTSERVER;
			onOff = "加密";
		}
		return onOff;
	}


	public boolean isOnline() {
		boolean res = false;
		switch (mOnline) {
		case CONNECTSERVER:
			res = true;
			break;
		case NOTCONNECTSERVER:
			res = false;
			break;
		case WORKNORMAL:
			res = true;
			break;
		case WORKSLEEP:
			res = true;
			break;
		case ERROR:
			res = false;
			break;
		case DISABLE:
			res = true;
			break;
		case NONE:
			res = false;
			break;
		default:
			break;
		}
		return res;
	}
	/**
	 * An empty icon name, or a file bitmap that FileUtil returns as null, falls back to the
	 * built-in switch drawable. smartdevice_icon must not be null.
	 */
	public Bitmap getmIcon(Resources res){
		Bitmap b;
		if(smartdevice_icon.equals("")){
			b = BitmapFactory.decodeResource(res, R.drawable.device_type_switch_medium);
		}else{
			b = FileUtil.getInstance().getBitmap(smartdevice_icon);
			
			if(b==null){
				b = BitmapFactory.decodeResource(res, R.drawable.device_type_switch_medium);
			}
		}
		return b;
	}
	
	public SSOnlineState getmOnline() {
		return mOnline;
	}

	/**
	 * Only NOTCONNECTSERVER clears mEnabled. Other states leave mEnabled as it was.
	 */
	public void setmOnline(SSOnlineState mOnline) {
		this.mOnline = mOnline;
		if(mOnline==SSOnlineState.NOTCONNECTSERVER){
			mEnabled = false;
		}
	}
	
	public String get_workStateStr(){
		return workStateToString();
	}

	public boolean getmEnabled() {
		return mEnabled;
	}

	public void setmEnabled(boolean mEnabled) {
		this.mEnabled = mEnabled;
	}
	public boolean isEnable(){
		return mEnabled;
	}

	/**
	 * Stores a copy and logs its text. The interval and program setters below store the object
	 * they are given.
	 */
	public void setmWallSwitchCutdownTask(WallSwitchCutdownTask mWallSwitchCutdownTask,int choose) {
		this.mWallSwitchCutdownTask[choose] = new WallSwitchCutdownTask(mWallSwitchCutdownTask);
		MyRecord.RecordError(this.mWallSwitchCutdownTask[choose].toString(),this);
	}
	
	public WallSwitchCutdownTask getmWallSwitchCutdownTask(int choose) {
		return mWallSwitchCutdownTask[choose];
	}

	public WallSwitchIntervalTask getmWallSwitchIntervalTask(int choose) {
		return mWallSwitchIntervalTask[choose];
	}

	public void setmWallSwitchIntervalTask(WallSwitchIntervalTask mWallSwitchIntervalTask,int choose) {
		this.mWallSwitchIntervalTask[choose] = mWallSwitchIntervalTask;
	}

	public boolean ismShared() {
		return mShared;
	}

	public void setmShared(boolean mShared) {
		this.mShared = mShared;
	}
	
	public void setmShared(byte[] packData) {
		byte val = packData[21];
		if(val==0x01){
			this.mShared = true;
		}else{
			this.mShared = false;
		}
	}

	public boolean ismBgQueryFlag() {
		return mBgQueryFlag;
	}

	public void setmBgQueryFlag(boolean mBgQueryFlag) {
		this.mBgQueryFlag = mBgQueryFlag;
	}
	
	public boolean ismPwdErrorFlag() {
		return mPwdErrorFlag;
	}
	
	public void setmPwdErrorFlag(boolean mPwdErrorFlag) {
		this.mPwdErrorFlag = mPwdErrorFlag;
	}
	

	public int getmPower() {
		return mPower;
	}

	public void setmPower(int mPower) {
		this.mPower = mPower;
	}
	
	/**
	 * Derives the type from the three enable flags and caches it. Later checks win, so interval
	 * beats program and program beats countdown when several are enabled. If none is enabled, the
	 * type is NONE.
	 */
	public TaskType getmTaskType(int choose) {

		if(mWallSwitchCutdownTask[choose].ismEnable()){
			mTaskType[choose] = TaskType.CUTDOWN_TASK;
		}
		if(mWallSwitchProgramTask[choose].ismEnabled()){
			mTaskType[choose] = TaskType.PROGRAM_TASK;
		}
		if(mWallSwitchIntervalTask[choose].ismEnabled()){
			mTaskType[choose] = TaskType.INTERVALL_TASK;
		}
		if(!mWallSwitchCutdownTask[choose].ismEnable() && !mWallSwitchProgramTask[choose].ismEnabled() &&
				!mWallSwitchIntervalTask[choose].ismEnabled()){
			mTaskType[choose] = TaskType.NONE;
		}
		return mTaskType[choose];
	}

	/**
	 * Enables only the matching task and disables the other two. NONE disables all three.
	 */
	public void setmTaskType(TaskType mTaskType,int choose) {
		switch (mTaskType) {
		case NONE:
			mWallSwitchCutdownTask [choose].setmEnable(false);
			mWallSwitchProgramTask [choose].setmEnabled(false);
			mWallSwitchIntervalTask[choose].setmEnabled(false);
			this.mTaskType[choose] = TaskType.NONE;
			break;
		case CUTDOWN_TASK:
			mWallSwitchCutdownTask [choose].setmEnable(true);
			mWallSwitchProgramTask [choose].setmEnabled(false);
			mWallSwitchIntervalTask[choose].setmEnabled(false);
			this.mTaskType[choose] = TaskType.CUTDOWN_TASK;
			break;
		case PROGRAM_TASK:
			mWallSwitchCutdownTask [choose].setmEnable(false);
			mWallSwitchProgramTask [choose].setmEnabled(true);
			mWallSwitchIntervalTask[choose].setmEnabled(false);
			this.mTaskType[choose] = TaskType.PROGRAM_TASK;
			break;
		case INTERVALL_TASK:
			mWallSwitchCutdownTask [choose].setmEnable(false);
			mWallSwitchProgramTask [choose].setmEnabled(false);
			mWallSwitchIntervalTask[choose].setmEnabled(true);
			this.mTaskType[choose] = TaskType.INTERVALL_TASK;
			break;
		default:
			break;
		}
		
	}

	public WallSwitchProgramTask getmWallSwitchProgramTask(int choose) {
		return mWallSwitchProgramTask[choose];
	}
	
	public void setmWallSwitchProgramTask(WallSwitchProgramTask mWallSwitchProgramTask,int position) {
		this.mWallSwitchProgramTask[position] = mWallSwitchProgramTask;
	}






	private String workStateToString(){
		StringBuffer sb = new StringBuffer();
		switch (mOnline) {
		case CONNECTSERVER:
			sb.append("在线");
			break;
		case NOTCONNECTSERVER:
			sb.append("不在线");
			break;
		case WORKNORMAL:
			sb.append("在线");
			break;
		case WORKSLEEP:
			sb.append("在线");
			break;
		case ERROR:
			sb.append("不在线");
			break;
		default:
			sb.append("不在线");
			break;
		}
		return sb.toString();
	}

	public int getmNum() {
		return mNum;
	}
	public boolean[] getPlugStatus(){
		return plugStatus;
	}
	public int getCurrentStatus(){
		return currentStatus;
	}

	/**
	 * Slices the packet from index 20. data[1] holds the channel count minus one, and data[2] is
	 * skipped. The bits of data[3] set plugStatus. For example, data[1]=2 gives mNum 3, and a mask
	 * of 5 turns on channels 1 and 3.
	 */
	public void setmPowerState(byte[] data){
		data = MyTools.getPartData(data,20,data.length-1);
		int n = 1;
		mNum = data[n++];
		mNum += 1;
		Log.e("sunke", "mNum===" + mNum);
		n++;
		int state = data[n++];
		currentStatus = state;
		boolean result = (state & 1) == 1;
		plugStatus[0] = result;
		result = (state & 2) == 2;
		plugStatus[1] = result;
		result = (state & 4) == 4;
		plugStatus[2] = result;
	}
	
	/**
	 * Here the mask is data[1], which is packet byte 21. mNum is not changed.
	 */
	public void setmPlugState(byte[] data){
		data = MyTools.getPartData(data,20,data.length-1);
		int n = 0;
		n++;
		int state = data[n++];
		Log.e("sunke", "state = " + state);
		currentStatus = state;
		boolean result = (state & 1) == 1;
		if(result)
			plugStatus[0] = true;
		else{
			plugStatus[0] = false;
		}
		result = (state & 2) == 2;
		if(result)
			plugStatus[1] = true;
		else{
			plugStatus[1] = false;
		}
		result = (state & 4) == 4;
		if(result)
			plugStatus[2] = true;
		else{
			plugStatus[2] = false;
		}
	}
	/**
	 * data[1] is the record count, clamped to data.length/8. Record i is eight bytes starting at
	 * i*8+2, and its first six bytes are the MAC: record 1 uses bytes 10 to 15. A count of zero or
	 * less returns null.
	 */
	public String[] setAll24G(byte[] data){
		data = MyTools.getPartData(data,20,data.length-1);
		int n = 1;
		int openNum = data[n++];
		openNum = Math.min(openNum, data.length / 8);
		String [] skioMac = null;
		if(openNum > 0)
		{
			skioMac = new String[openNum];
			for(int i = 0; i < openNum; i++)
			{
				skioMac[i] = "";
				skioMac[i] = MyTools.byteMacToString(MyTools.getPartData(data, i * 8 + 2 , i * 8 + 7));
			}
		}
		return skioMac;
	}
	
	/**
	 * Byte 19 equal to 0xf2 means not connected; any other value means CONNECTSERVER. mEnabled
	 * follows, true when connected and false otherwise.
	 */
	public void setOnlineSate(byte[] packData){
		if(packData[19] != (byte)0xf2){
			mOnline = SSOnlineState.CONNECTSERVER;
		}
		else{
			mOnline = SSOnlineState.NOTCONNECTSERVER;
		}
		switch(mOnline){
		case NOTCONNECTSERVER:
			mEnabled = false;
			break;
		case DISABLE:
			mEnabled = false;
			break;
		default:
			mEnabled = true;
			break;
		}
	}
	
	/**
	 * Byte 20 gives the channel count, clamped to three. Each channel has a type byte, an on/off
	 * byte, 12 countdown bytes, 8 interval bytes and a program block of 2+count*8 bytes, where
	 * count is the block's second byte. A count of 2 makes an 18-byte block. An unknown type byte
	 * leaves the channel's task type unchanged.
	 */
	public void setAllTask(byte[] packData){
		int n = 20;
		int num = Math.min(packData[n++], plugStatus.length);
		openNum = num;
		for(int i = 0;i < num;i++){
			// Parsing stops once fewer than 24 bytes remain, leaving later channels untouched.
			if(n + 24 > packData.length){
				break;
			}
			int taskType = packData[n++];
			switch (taskType) {
			case 0:
				this.setmTaskType(TaskType.NONE, i);
				break;
			case 1:
				this.setmTaskType(TaskType.CUTDOWN_TASK, i);
				break;
			case 2:
				this.setmTaskType(TaskType.PROGRAM_TASK, i);
				break;
			case 3:
				this.setmTaskType(TaskType.INTERVALL_TASK, i);
				break;
			default:
				break;
			}
			if(packData[n++] == 0){
				plugStatus[i] = false;
			}else{
				plugStatus[i] = true;
			}
			mWallSwitchCutdownTask[i].setCutdownFrommAll_Ver2(MyTools.getPartData(packData, n, n+11));
			n+=12;
			mWallSwitchIntervalTask[i].setCycleFromAll(MyTools.getPartData(packData,n,n+7));
			n+=8;
			// A negative count, from a byte above 127, skips the two header bytes without parsing
			// program tasks.
			int taskNum = packData[n+1];
			if(taskNum >= 0){
				if(n + 2 + taskNum*8 > packData.length){
					break;
				}
				mWallSwitchProgramTask[i].setDingTaskFromAll(MyTools.getPartData(packData, n, n+2+taskNum*8-1));
				n += (taskNum*8+2);
			}else{
				n += 2;
			}	
		}
	}
	/**
	 * Stores the given arrays as they are and refreshes both MAC strings from them.
	 */
	public void set_mac(byte[] mac,byte[] val){
		mMac = mac;
		m24Mac = val;
		Log.e("sunke", "mac = " + mMac + " 24gmac = " + m24Mac);
		smartdevice_mac = MyTools.byteMacToString(m24Mac);
		smartdevice_ssid = MyTools.byteMacToString(mMac);
	}
	/**
	 * Fields are length-prefixed: a password whose length must be 6 or 0, then a GB2312 name, then
	 * an SSID in the platform charset. Any other password length returns early and leaves the name
	 * and SSID unchanged.
	 */
	public void setNamePwdSsid(byte[] em){
		if(em==null || em.length<2)
			return;
		int n = 0;
		int	len = em[n++];
		if(len==6){
			// The end index reduces to n+5, giving the six password bytes.
			smartdevice_pwd = new String(MyTools.getPartData(em,n,n+len-1+1-1));
			n = n + 6;
		}
		else if(len==0)
			smartdevice_pwd = "";
		else{
			return;
		}
		len = em[n++];
		if(len>0){
			try {
				smartdevice_name = new String(MyTools.getPartData(em,n,n+len-1),"GB2312");
				n = n + len;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else{
			smartdevice_name = "";
		}
		len = em[n++];
		if(len>0){
			smartdevice_ssid = new String(MyTools.getPartData(em,n,n+len-1));
		}
		else{
			smartdevice_ssid = "";
		}
	}
	
}
