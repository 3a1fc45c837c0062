/*
 * Holds one smart plug's state and fills it in from device reply byte arrays. It keeps the device
 * identity fields inherited from SmartDeviceBean, the MAC as bytes, the switch and online states,
 * and three schedule objects. The byte-array setters (power state, online state, shared flag, all
 * tasks, version, MAC, name/password/SSID) each read a fixed position or a length-prefixed field
 * and update these fields. The display getters turn the fields into strings and an icon. getOnOff
 * and getmTaskType write to fields as well as read them, so calling them can change later results.
 */
package com.aldaza.tech.midi.smart.plug.entity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.l15.smart_home_library.db.SmartDeviceBean;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.utils.FileUtil;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class SmartPlug extends SmartDeviceBean implements Serializable{
	
	private static final long serialVersionUID = 3690130640119132301L;
	
	/**
	 * The order is part of the reply format: setmPowerState and setmOperateState compare a raw
	 * byte with ordinal(), so CLOSE is 0, CLOSE_ERROR 1, OPEN 2, OPEN_LEAKAGE 3, OPEN_NOT_WORK 4,
	 * ERROR_LEAKAGE 5 and NONE 6. Reordering the constants changes how replies are read.
	 */
	public enum SSOperateState {CLOSE,CLOSE_ERROR,OPEN,OPEN_LEAKAGE,OPEN_NOT_WORK,ERROR_LEAKAGE,NONE};
	/**
	 * setOnlineSate indexes values() with a received byte, so the declaration order is the wire
	 * mapping: 0 is NOTCONNECTSERVER, 2 is WORKNORMAL and 6 is NONE.
	 */
	public enum SSOnlineState {NOTCONNECTSERVER,CONNECTSERVER,WORKNORMAL,WORKSLEEP,ERROR,DISABLE,NONE}; 
	public enum TaskType {NONE,	CUTDOWN_TASK, PROGRAM_TASK, INTERVALL_TASK};
	
	/** PC版本信息，字符串类型 */
	private String 				mVersion;		
	/** 电量 */
	private int 				mPower;			
	/** 该设备是否可用 */
	private boolean 			mEnabled;	
	/** 倒计时任务 */
	private CutdownTask 		mCutdownTask;	
	/** 定时任务 */
	private ProgramTask  		mProgramTask;	
	/** 循环定时任务 */
	private IntervalTask  		mIntervalTask;	
	/** 该定时插座目前的任务类型 */
	private TaskType 			mTaskType;		
	/**
	 * Defaults to true in init; setmShared(byte[]) replaces it from byte 14 of a reply.
	 */
	private boolean 			mShared;			
	/** 智能插座mac地址 */
	private byte 				mMac[];
	/** 设备类型 */
	private int 				mDeviceType;	
	/** 该插座目前的开关状态 */
	private SSOperateState 		mOperateState;	
	/** 该插座目前的在线状态 */
	private SSOnlineState 		mOnline;	
	
	/** 标识后台是否正在读写设备*/
	private boolean mBgQueryFlag;
	
	/** 标志wifi接口是否返回密码错误*/
	private boolean mPwdErrorFlag;
	
	/**
	 * Both plain constructors call init first, so the MAC array and all three task objects are
	 * non-null from the start.
	 */
	public SmartPlug(){
		init();
	}
	
	public SmartPlug(String name,String icon){
		init();
		this.smartdevice_name = name;
		this.smartdevice_icon = icon;
	}
	
	/**
	 * Copies the MAC byte by byte into the fresh array from init, so the two plugs do not share
	 * it; other's MAC must hold at least 6 bytes. The tasks are rebuilt through their copy
	 * constructors. The task type comes from getmTaskType, which recomputes it on other from the
	 * tasks' enable flags.
	 */
	public SmartPlug(SmartPlug other){
		init();
		for(int i=0;i<6;i++){
			mMac[i] = other.get_mac()[i];
		}
		this.smartdevice_name = other.getSmartdevice_name();
		this.smartdevice_find = other.getSmartdevice_find();
		this.smartdevice_mac = other.getSmartdevice_mac();
		this.smartdevice_icon = other.getSmartdevice_icon();
		this.smartdevice_ip = other.getSmartdevice_ip();
		this.smartdevice_pwd = other.getSmartdevice_pwd();
		this.smartdevice_type = other.getSmartdevice_type();
		this.smartdevice_ssid = other.getSmartdevice_ssid();
		
		this.mTaskType = other.getmTaskType();
		this.mCutdownTask = new CutdownTask(other.getmCutdownTask());
		this.mProgramTask = new ProgramTask(other.getmProgramTask());
		this.mIntervalTask = new IntervalTask(other.getmIntervalTask());
		this.mShared = other.ismShared();
		this.mOperateState = other.getmOperateState();
		this.mOnline = other.getmOnline();
		this.mBgQueryFlag = other.ismBgQueryFlag();
		this.mPwdErrorFlag = other.ismPwdErrorFlag();
		this.mVersion = other.getmVersion();
		this.mPower = other.getmPower();
		this.mEnabled = other.getmEnabled();
		this.mDeviceType = other.getmDeviceType();
		
	}

	private void init(){
		this.mMac = new byte[6];
		this.mOperateState = SSOperateState.NONE;
		this.mOnline = SSOnlineState.NONE;
		this.mVersion = "";
		this.mEnabled = false;
		this.mCutdownTask = new CutdownTask();
		this.mProgramTask = new ProgramTask();
		this.mIntervalTask = new IntervalTask();
		this.mTaskType = TaskType.NONE;
		this.mShared = true;
		this.mBgQueryFlag = false;
		this.mPwdErrorFlag = false;
	}
	
	/**
	 * 倒计时任务相关函数
	 * @return
	 */
	public String getDaojishiTaskTime(){
		// Gives the countdown text only when the task is both available and time-legal; otherwise
		// it returns the fixed placeholder saying there is no countdown task.
		if(this.mCutdownTask.ismAvaliable()){
			if(this.mCutdownTask.isTimeLegal()){
				return this.mCutdownTask.toString();
			}
		}
		return "无倒计时任务";
	}
	
	/**
	 * 获取设备的定时任务
	 * @return
	 */
	public String getDingshiTaskInfo(){
		if(this.mProgramTask.ismAvaliable()){
			if(this.mProgramTask.isLegal()){
				return this.mProgramTask.getNextTaskString();
			}
		}
		return "无定时任务";
	}
	
	/**
	 * 获取循环定时信息
	 * @return
	 */
	public String getCycleTaskInfo(){
		if(this.mIntervalTask.ismAvaliable()){
			if(this.mIntervalTask.isTimeLegal()){
				return this.mIntervalTask.toString();
			}
		}
		return "无循环定时";
	}

	/**
	 * setters and getters
	 */
	public void setmVersion(String mVersion) {
		this.mVersion = mVersion;
	}
	public String getmVersion() {
		return mVersion;
	}

	/**
	 * Sets the string and byte forms of the MAC together so get_mac and getMacStr stay consistent.
	 */
	public void setMacStr(String macStr) {
		this.smartdevice_mac = macStr;
		this.mMac = MyTools.strMacToByte(this.smartdevice_mac);
	}
	
	public byte[] get_mac() {
		return mMac;
	}

	public String getMacStr(){
		return smartdevice_mac;
	}

	public void setmOperateState(SSOperateState mOperateState) {
		this.mOperateState = mOperateState;
	}
	public SSOperateState getmOperateState() {
		return mOperateState;
	}
	/**
	 * This is false while offline or while the password-error flag is set, because getOnOff then
	 * returns an empty string or the encrypted marker instead of "ON".
	 */
	public boolean isOn(){
		return getOnOff().equals("ON");
	}
	public int getmDeviceType() {
		return mDeviceType;
	}
	public void setmDeviceType(int mDeviceType) {
		this.mDeviceType = mDeviceType;
	}
	/**
	 * With no default branch, flag would stay empty for any constant not listed; every current
	 * constant is listed.
	 */
	public String getOnOff(){
		String flag = "";
		switch(mOperateState){
			case CLOSE:
			case CLOSE_ERROR:
			case ERROR_LEAKAGE:
			case NONE:
				flag = "OFF";
				break;
			case OPEN:
			case OPEN_LEAKAGE:
			case OPEN_NOT_WORK:
				flag = "ON";
		}
		// The offline check comes before the password check so that a password error still shows
		// its marker.
		if(!this.isOnline()){
			flag = "";
		}
		
		// This getter also forces mOnline to CONNECTSERVER, so isOnline returns true after it is
		// called while the password-error flag is set.
		if(mPwdErrorFlag){
			mOnline = SSOnlineState.CONNECTSERVER;
			flag = "加密";
		}
		
		return flag;
	}
	
	/**
	 * DISABLE counts as online here, while workStateToString reports DISABLE as not online through
	 * its default branch.
	 */
	public boolean isOnline(){
		boolean ret = false;
		switch(mOnline){
			case NOTCONNECTSERVER:
			case NONE:
			case ERROR:
				ret = false;
				break;
			case CONNECTSERVER:
			case WORKNORMAL:
			case WORKSLEEP:
			case DISABLE:
				ret = true;
		}
		return ret;
	}
	
	/**
	 * Falls back to the bundled default icon when no icon name is stored or when FileUtil returns
	 * null for that name.
	 */
	public Bitmap getmIcon(Resources res){
		Bitmap bmp;
		if(smartdevice_icon.equals("")){
			bmp = BitmapFactory.decodeResource(res, R.drawable.plug_default_icon_medium);
		}else{
			bmp = FileUtil.getInstance().getBitmap(smartdevice_icon);
			if(bmp == null){
				bmp = BitmapFactory.decodeResource(res, R.drawable.plug_default_icon_medium);
			}
		}
		return bmp;
	}
	public SSOnlineState getmOnline() {
		return mOnline;
	}
	
	public String get_workStateStr(){
		return workStateToString();
	}
	
	/**
	 * Only NOTCONNECTSERVER clears mEnabled; other states leave it as it was, unlike
	 * setOnlineSate, which sets it either way.
	 */
	public void setmOnline(SSOnlineState mOnline) {
		this.mOnline = mOnline;
		if(mOnline == SSOnlineState.NOTCONNECTSERVER){
			this.mEnabled = false;
		}
	}
	public boolean getmEnabled() {
		return mEnabled;
	}
	public boolean isEnable(){
		return mEnabled;
	}
	
	public void setmEnabled(boolean mEnabled) {
		this.mEnabled = mEnabled;
	}
	
	/**
	 * Stores a copy of the countdown task and logs it, while the program and interval setters keep
	 * the caller's object itself, so later changes by the caller show up in this plug.
	 */
	public void setmCutdownTask(CutdownTask mCutdownTask) {
		this.mCutdownTask = new CutdownTask(mCutdownTask);
		MyRecord.RecordError(this.mCutdownTask.toString(), this);
	}
	public CutdownTask getmCutdownTask() {
		return mCutdownTask;
	}
	public IntervalTask getmIntervalTask() {
		return mIntervalTask;
	}
	public void setmIntervalTask(IntervalTask mIntervalTask) {
		this.mIntervalTask = mIntervalTask;
	}
	public boolean ismShared() {
		return mShared;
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

	public void setmShared(boolean mShared) {
		this.mShared = mShared;
	}
	public int getmPower() {
		return mPower;
	}
	public void setmPower(int mPower) {
		this.mPower = mPower;
	}
	/**
	 * The checks run in order, so the last enabled task wins: if both countdown and program are
	 * enabled, the result is PROGRAM_TASK. If none is enabled, the result is NONE, and the cached
	 * field is overwritten.
	 */
	public TaskType getmTaskType() {
		if(mCutdownTask.ismEnable()){
			mTaskType = TaskType.CUTDOWN_TASK;
		}
		if(mProgramTask.ismEnabled()){
			mTaskType = TaskType.PROGRAM_TASK;
		}
		if(mIntervalTask.ismEnabled()){
			mTaskType = TaskType.INTERVALL_TASK;
		}
		if(!mCutdownTask.ismEnable() && !mProgramTask.ismEnabled() && !mIntervalTask.ismEnabled()){
			mTaskType = TaskType.NONE;
		}
		return mTaskType;
	}
	/**
	 * Enables only the chosen task and disables the other two, which keeps the rule that at most
	 * one schedule is active.
	 */
	public void setmTaskType(TaskType mTaskType) {
		switch(mTaskType){
		case NONE:
			mCutdownTask.setmEnable(false);
			mProgramTask.setmEnabled(false);
			mIntervalTask.setmEnabled(false);
			this.mTaskType = TaskType.NONE;
			break;
		case CUTDOWN_TASK:
			mCutdownTask.setmEnable(true);
			mProgramTask.setmEnabled(false);
			mIntervalTask.setmEnabled(false);
			this.mTaskType = TaskType.CUTDOWN_TASK;
			break;
		case PROGRAM_TASK:
			mCutdownTask.setmEnable(false);
			mProgramTask.setmEnabled(true);
			mIntervalTask.setmEnabled(false);
			this.mTaskType = TaskType.PROGRAM_TASK;
			break;
		case INTERVALL_TASK:
			mCutdownTask.setmEnable(false);
			mProgramTask.setmEnabled(false);
			mIntervalTask.setmEnabled(true);
			this.mTaskType = TaskType.INTERVALL_TASK;
			break;
		}
	}
	public ProgramTask getmProgramTask() {
		return mProgramTask;
	}
	public void setmProgramTask(ProgramTask mProgramTask) {
		this.mProgramTask = mProgramTask;
	}
	
	/**
	 * 获取设备工作状态字符串
	 * @return
	 */
	private String workStateToString(){
		StringBuffer sb = new StringBuffer();
		switch(mOnline){
		case NOTCONNECTSERVER:
			sb.append("不在线");
			break;
		case ERROR:
			sb.append("不在线");
			break;
		case CONNECTSERVER:
			sb.append("在线");
			break;
		case WORKNORMAL:
			sb.append("在线");
			break;
		case WORKSLEEP:
			sb.append("在线");
			break;
		default:
			sb.append("不在线");
			break;
		}
		return sb.toString();
	}

	


	/**
	 * Takes the payload from byte 13 to the end, and stateArray[1] is data[14]. Leakage and
	 * not-working replies collapse to OPEN. CLOSE_ERROR and any unknown value collapse to CLOSE
	 * and also zero the power reading.
	 */
	public void setmPowerState(byte[] data) {
		byte[] stateArray = MyTools.getPartData(data,13,data.length-1);
		byte state = stateArray[1];
		if(state == SSOperateState.OPEN.ordinal()){
			MyRecord.RecordInfo("返回为打开状态",this);
			mOperateState = SSOperateState.OPEN;
		}else if(state == SSOperateState.OPEN_LEAKAGE.ordinal()){
			mOperateState = SSOperateState.OPEN;
			MyRecord.RecordInfo("返回为打开状态",this);
		}else if(state == SSOperateState.OPEN_NOT_WORK.ordinal()){
			mOperateState = SSOperateState.OPEN;
			MyRecord.RecordInfo("返回为打开状态",this);
		}else if(state == SSOperateState.CLOSE.ordinal()){
			MyRecord.RecordInfo("返回为关闭状态",this);
			mOperateState = SSOperateState.CLOSE;
			mPower = 0;
		}else if(state == SSOperateState.CLOSE_ERROR.ordinal()){
			mOperateState = SSOperateState.CLOSE;
			MyRecord.RecordInfo("返回为关闭状态",this);
			mPower = 0;
		}else {
			mOperateState = SSOperateState.CLOSE;
			MyRecord.RecordInfo("返回为关闭状态",this);
			mPower = 0;
		}
	}

	/**
	 * The state is the fourth byte from the end: for a 20-byte reply it is byte 16. Short arrays
	 * and out-of-range indexes leave every field unchanged. A valid index sets mEnabled, false
	 * only for NOTCONNECTSERVER and DISABLE.
	 */
	public void setOnlineSate(byte[] oldData) {
		if(oldData == null || oldData.length < 4){
			return;
		}
		int index = oldData[oldData.length-4];
		SSOnlineState[] states = SSOnlineState.values();
		if(index < 0 || index >= states.length){
			return;
		}
		mOnline = states[index];
		switch(mOnline){
			case NOTCONNECTSERVER:
			case DISABLE:
				mEnabled = false;
				break;
			default:
				mEnabled = true;
				break;
		}
		return;
	}

	public void setmShared(byte[] oldData) {
		// Any value other than 1 means not shared; there is no length check before reading byte
		// 14.
		byte shared = oldData[14];
		if(shared == 1){
			mShared = true;
		}else{
			mShared = false;
		}
	}

	/**
	 * Payload layout after byte 13: byte 0 is skipped, byte 1 is the task type, bytes 2–13 are the
	 * countdown (12 bytes), bytes 14–21 are the interval task (8 bytes), and the rest is the
	 * program task. A type byte outside 0–3 leaves the enable flags as they were before the
	 * sub-parsers run.
	 */
	public void setAllTask(byte[] oldData) {
		int pos = 0;
		byte[] allTask = MyTools.getPartData(oldData,13,oldData.length-1);
		pos++;
		byte taskType = allTask[pos++];
		switch(taskType){
			case 0:
				setmTaskType(TaskType.NONE);
				break;
			case 1:
				setmTaskType(TaskType.CUTDOWN_TASK);
				break;
			case 2:
				setmTaskType(TaskType.PROGRAM_TASK);
				break;
			case 3:
				setmTaskType(TaskType.INTERVALL_TASK);
				break;
		}

		mCutdownTask.setCutdownFrommAll_Ver2(MyTools.getPartData(allTask, pos,pos+11));
		pos += 12;

		mIntervalTask.setCycleFromAll(MyTools.getPartData(allTask,pos,pos+7));
		pos += 8;

		//剩余字段是定时任务信息
		mProgramTask.setDingTaskFromAll(MyTools.getPartData(allTask,pos,allTask.length-1));	//dingshi
	}

	/**
	 * Reads a length-prefixed GB2312 string: a payload of [3,'1','.','0'] gives "1.0". A negative
	 * length byte or one longer than the bytes that follow leaves mVersion unchanged, as does an
	 * encoding error.
	 */
	public void setmVersion(byte[] oldData) {
		byte[] ver = MyTools.getPartData(oldData,13,oldData.length-1);
		if(ver == null || ver.length < 1){
			return;
		}
		int len = ver[0];
		if(len < 0 || len > ver.length - 1){
			return;
		}
		try {
			mVersion = new String(ver,1,len,"GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the passed array itself rather than a copy, and derives the string form from it.
	 */
	public void set_mac(byte[] oldData) {
		mMac = oldData;
		smartdevice_mac = MyTools.byteMacToString(mMac);
	}
	/**
	 * Reads the state from the fourth byte from the end, unlike setmPowerState, and leaves mPower
	 * untouched.
	 */
	public void setmOperateState(byte[] oldData) {
		byte state = oldData[oldData.length-4];
		if(state == SSOperateState.OPEN.ordinal()){
			MyRecord.RecordInfo("返回为打开状态",this);
			mOperateState = SSOperateState.OPEN;
		}else if(state == SSOperateState.OPEN_LEAKAGE.ordinal()){
			mOperateState = SSOperateState.OPEN;
			MyRecord.RecordInfo("返回为打开状态",this);
		}else if(state == SSOperateState.OPEN_NOT_WORK.ordinal()){
			mOperateState = SSOperateState.OPEN;
			MyRecord.RecordInfo("返回为打开状态",this);
		}else if(state == SSOperateState.CLOSE.ordinal()){
			MyRecord.RecordInfo("返回为关闭状态",this);
			mOperateState = SSOperateState.CLOSE;
		}else if(state == SSOperateState.CLOSE_ERROR.ordinal()){
			mOperateState = SSOperateState.CLOSE;
			MyRecord.RecordInfo("返回为关闭状态",this);
		}else {
			mOperateState = SSOperateState.CLOSE;
			MyRecord.RecordInfo("返回为关闭状态",this);
		}
	}

	/**
	 * Layout: password length (6 or 0), password, name length, GB2312 name, SSID length, SSID. For
	 * example, [0,3,'a','b','c',0] gives password "", name "abc" and SSID "". A password length
	 * other than 6 or 0 stops parsing before any field changes. A later field that runs past the
	 * data stops parsing and keeps the fields already set.
	 */
	public void setNamePwdSsid(byte[] data) {
		int pos = 0;

		if(data == null || data.length < 2){
			return;
		}

		int len=data[pos++];
		//密码字节
		if(len==6){
			if(data.length < pos + len){
				return;
			}
			smartdevice_pwd = new String(MyTools.getPartData(data, pos, pos+len-1));
			pos += 6;
		}else if(len==0){
			smartdevice_pwd = "";
		}else{
			return;
		}

		//AP名称
		if(pos >= data.length){
			return;
		}
		len =data[pos++];
		// Length bytes are signed, so a byte above 127 is negative and is treated as an empty name
		// rather than an error.
		if(len>0){
			if(len > data.length - pos){
				return;
			}
			try {
				smartdevice_name = new String(MyTools.getPartData(data, pos, pos+len-1),"GB2312");
				pos += len;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else{
			smartdevice_name = "";
		}

		//SSID
		if(pos >= data.length){
			return;
		}
		len =data[pos++];
		if(len>0){
			if(len > data.length - pos){
				return;
			}
			// The password and SSID are decoded with the platform default charset, while the name
			// uses GB2312.
			smartdevice_ssid = new String(MyTools.getPartData(data, pos, pos+len-1));
		}else{
			smartdevice_ssid = "";
		}
	}
}
