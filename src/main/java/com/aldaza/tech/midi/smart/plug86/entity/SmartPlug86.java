/*
 * Holds the client-side state of one smart plug on top of the shared device bean: switch state,
 * online state, MAC bytes, version, power, three timer tasks and several flags. Controller replies
 * arrive as byte arrays and are decoded by the byte[] setters, which read fixed offsets (mostly
 * after a 13-byte prefix, or four bytes back from the end) and map wire codes onto the enums by
 * ordinal. The getters turn that state into display strings and icons, with getOnOff feeding isOn.
 * Task selection lives in the tasks' own enable flags: setmTaskType enables at most one, and
 * getmTaskType recomputes the type from those flags each call.
 */
package com.aldaza.tech.midi.smart.plug86.entity;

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

public class SmartPlug86 extends SmartDeviceBean implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across changes to the field
	 * list.
	 */
	private static final long serialVersionUID = 3690130640119132301L;
	/**
	 * 设备ONOFF状态
	 */
	private SSOperateState mOperateState;
	/**
	 * 设备在线
	 */
	private SSOnlineState mOnline;
	
	/**
	 * Six raw MAC bytes kept alongside the string form in smartdevice_mac; setMacStr and set_mac
	 * each update both forms together.
	 */
	private byte[] mMac;
	//版本信息
	private String mVersion;
	
	/**
	 * Only setmPower and setmPowerState write this, and the latter resets it to 0 whenever the
	 * reply decodes to a closed state.
	 */
	private int mPower;
	
	/**
	 * <p>设备的使能,表示设备是否可用</p>
	 * <p>如果设备出现异常,则 mEnabled 设置为 false ; 否则为 true </p>
	 */
	private boolean mEnabled;
	
	/**
	 * All three task objects are created in init, so these fields are non-null after construction;
	 * which task is active is carried by their enable flags.
	 */
	private Plug86CutdownTask mPlug86CutdownTask;
	private Plug86ProgramTask mPlug86ProgramTask;
	private Plug86IntervalTask mPlug86IntervalTask;
	private TaskType mTaskType;
	
	/**
	 * Defaults to true in init; setmShared(byte[]) rewrites it from byte 14 of a reply.
	 */
	private boolean mShared;
	//是否密码错误
    private boolean mPwdErrorFlag;
    //后台查询任务标志
    private boolean mBgQueryFlag;
    // 设备类型
    private int mDeviceType;
	
	/**
	 * The order of SSOperateState and SSOnlineState below is part of the wire format: reply bytes
	 * are compared with ordinal() or used as an index into values(), so byte 2 means OPEN or
	 * WORKNORMAL, and reordering or inserting constants changes how replies decode.
	 */
	public enum TaskType{ NONE, CUTDOWN_TASK, PROGRAM_TASK, INTERVALL_TASK };
	
	//开关状态
	public enum SSOperateState{ CLOSE, 
								CLOSE_ERROR, 
								OPEN, 
								OPEN_LEAKAGE,
								OPEN_NOT_WORK,
								ERROR_LEAKAGE,
								NONE};
	//在线状态
	public enum SSOnlineState{ NOTCONNECTSERVER ,
							   CONNECTSERVER ,
							   WORKNORMAL ,
	                           WORKSLEEP ,
	                           ERROR , 
	                           DISABLE,
	                           NONE};
	
	public SmartPlug86(){
		init();
	}
	
	public SmartPlug86(String name,String icon){
		init();
		smartdevice_name = name;
		smartdevice_icon = icon;
	}
	
	/**
	 * 赋值构造函数
	 * @param plug 被赋值的对象
	 */
	public SmartPlug86(SmartPlug86 plug){
		// Starts from init's defaults, then copies the MAC bytes, bean fields and flags, and
		// deep-copies the three tasks through their copy constructors; version, power, enabled
		// state and device type keep init's values. The source's MAC array must hold at least six
		// bytes.
		init();
		for(int i=0;i<6;i++){
			mMac[i] = plug.get_mac()[i];
		}
		smartdevice_name = plug.getSmartdevice_name();
		smartdevice_find = plug.getSmartdevice_find();
		smartdevice_mac = plug.getSmartdevice_mac();
		smartdevice_icon = plug.getSmartdevice_icon();
		smartdevice_ip = plug.getSmartdevice_ip();
		smartdevice_pwd = plug.getSmartdevice_pwd();
		smartdevice_type = plug.getSmartdevice_type();
		smartdevice_ssid = plug.getSmartdevice_ssid();
		// getmTaskType on the source recomputes the type from the source's task enable flags, so
		// the copied value agrees with the copied tasks.
		mTaskType = plug.getmTaskType();
		mPlug86CutdownTask = new Plug86CutdownTask(plug.getmPlug86CutdownTask());
		mPlug86ProgramTask = new Plug86ProgramTask(plug.getmPlug86ProgramTask());
		mPlug86IntervalTask = new Plug86IntervalTask(plug.getmPlug86IntervalTask());
		mShared = plug.ismShared();
		mOperateState = plug.getmOperateState();
		mOnline = plug.getmOnline();
		mBgQueryFlag = plug.ismBgQueryFlag();
		mPwdErrorFlag = plug.ismPwdErrorFlag();
	}
	
	//创建时候调用
	private void init(){
		// Shared defaults: unknown switch and online state (NONE), disabled, empty version, no
		// active task, shared, and both flags cleared.
		mMac = new byte[6];
		mOperateState = SSOperateState.NONE;
		mOnline = SSOnlineState.NONE;
		mVersion = "";
		mEnabled = false;
		
		mPlug86CutdownTask = new Plug86CutdownTask();
		mPlug86ProgramTask = new Plug86ProgramTask();
		mPlug86IntervalTask = new Plug86IntervalTask();
		mTaskType = TaskType.NONE;
		mShared = true;
		mBgQueryFlag = false;
		mPwdErrorFlag =false;
	}
	/**
	 * <p>产生倒计时任务的信息</p>
	 * @return 如果倒计时任务有效，则返回倒计时任务，否则返回 "无倒计时任务"
	 */
	public String getDaojishiTaskTime(){
		String time;
		// A task is reported only when it is both available and passes its own time check;
		// otherwise a fixed placeholder is returned. The program and cycle getters below follow
		// the same pattern.
		if(mPlug86CutdownTask.ismAvaliable() && mPlug86CutdownTask.isTimeLegal()){
			time = mPlug86CutdownTask.toString();
		}else{
			time = "无倒计时任务";
		}
		return time;
	}
	/**
	 * <p>产生定时任务的信息</p>
	 * @return 如果定时任务有效，则返回定时任务时间，否则返回 "无定时任务"
	 */
	public String getDingshiTaskInfo(){
		String time;
		if(mPlug86ProgramTask.ismAvaliable() && mPlug86ProgramTask.isLegal()){
			time = mPlug86ProgramTask.getNextTaskString();
		}else{
			time = "无定时任务";
		}
		return time;
	}

	/**
	 * <p>产生循环定时任务的信息</p>
	 * @return 如果循环定时任务有效，则返回循环定时任务时间，否则返回 "无循环定时"
	 */
	public String getCycleTaskInfo(){
		String time;
		if(mPlug86IntervalTask.ismAvaliable() && mPlug86IntervalTask.isTimeLegal()){
			time = mPlug86IntervalTask.toString();
		}else{
			time = "无循环定时";
		}
		return time;
	}

	public void setmVersion(String version){
		this.mVersion = version;
	}
	
	public String getmVersion(){
		return mVersion;
	}
	/**
	 * 根据MAC地址的字符串,设置mMac
	 * @param mac
	 */
	public void setMacStr(String mac){
		// The string is stored as given and the byte form is derived from it, keeping the two MAC
		// forms consistent.
		this.smartdevice_mac = mac;
		mMac = MyTools.strMacToByte(smartdevice_mac);
	}
	
	public byte[] get_mac(){
		return this.mMac;
	}
	public String getMacStr(){
		return this.smartdevice_mac;
	}
	
	public void setmOperateState(SSOperateState val){
		this.mOperateState  = val;
	}
	public SSOperateState getmOperateState(){
		return this.mOperateState;
	}
	/**
	 * <p>判断设备是否打开</p>
	 * @return true : 设备打开；false:设备关闭
	 */
	public boolean isOn(){
		// Relies on getOnOff, so a plug that is offline or has the password-error flag set counts
		// as off even when mOperateState is OPEN.
		return getOnOff().equals("ON");
	}
	
	public int getmDeviceType() {
		return mDeviceType;
	}

	public void setmDeviceType(int mDeviceType) {
		this.mDeviceType = mDeviceType;
	}
	/**
	 * <p>获取设备On/Off状态的字符串</p>
	 * <p>如果设备在线，则显示状态；</p>
	 * <p>如果设备不在线，则设备状态为空；</p>
	 * <p>如果密码错误，则返回 "加密"；</p>
	 * @return 状态 ON/OFF、"加密" 或者是""
	 */
	public String getOnOff(){
		// The three open states map to ON and every other state, including NONE, to OFF. An
		// offline plug then blanks the text, and a password error overrides both and also forces
		// mOnline to CONNECTSERVER, so later isOnline calls return true.
		String sb= "";
		switch (mOperateState) {
		case CLOSE:
		case CLOSE_ERROR:
		case ERROR_LEAKAGE:
		case NONE:
			sb = "OFF";
			break;
		case OPEN:
		case OPEN_LEAKAGE:
		case OPEN_NOT_WORK:
			sb = "ON";
			break;

		default:
			break;
		}
		if(isOnline()==false){
			sb="";
		}
		if(mPwdErrorFlag){
			mOnline=SSOnlineState.CONNECTSERVER;
			sb="加密";
		}
		return sb;
	}
	/**
	 * <p>判断设备是否在线</p>
	 * @return 如果在线，则返回 true；否则返回 false  
	 */
	public boolean isOnline(){
		// NOTCONNECTSERVER, NONE and ERROR count as offline; CONNECTSERVER, WORKNORMAL, WORKSLEEP
		// and DISABLE count as online.
		boolean res = false;
		switch (mOnline) {
		case NOTCONNECTSERVER:
		case NONE:
		case ERROR:
			res = false;
			break;
		case CONNECTSERVER:
		case WORKNORMAL:
		case WORKSLEEP:
		case DISABLE:
			res = true;
			break;

		default:
			break;
		}
		return res;
	}
	/**
	 * 获取 Icon 图片
	 * @param r 
	 * @return Bitmap图片
	 */
	public Bitmap getmIcon(Resources r){
		Bitmap bmp;
		// An empty icon name selects the bundled default drawable; otherwise the file is loaded
		// through FileUtil, falling back to the default when that returns null.
		if (smartdevice_icon.equals("")) {
			bmp = BitmapFactory.decodeResource(r,
					R.drawable.plug_default_icon_medium);
		} else {
			bmp = FileUtil.getInstance().getBitmap(smartdevice_icon);
			if (null == bmp) {
				bmp = BitmapFactory.decodeResource(r,
						R.drawable.plug_default_icon_medium);
			}
		}
		return bmp;
	}
	
	public SSOnlineState getmOnline(){
		return this.mOnline;
	}
	
	public String get_workStateStr(){
		return this.workStateToString();
	}
	
	public void setmOnline(SSOnlineState oline){
		// Only the not-connected state clears mEnabled here; other states leave it as it was,
		// whereas setOnlineSate also sets it back to true.
		mOnline = oline;
		if (oline == SSOnlineState.NOTCONNECTSERVER) {
			mEnabled = false;
		}
	}

	/**
	 * 返回 mEnable ，true:表示正常，false:表示不正常
	 * @return
	 */
	public boolean getmEnabled(){
		return mEnabled;
	}
	
	/**
	 * 返回 mEnable ，true:表示正常，false:表示不正常
	 * @return
	 */
	public boolean isEnable(){
		// Same value as getmEnabled; written by setmEnabled, setmOnline and setOnlineSate.
		return mEnabled;
	}
	
	/**
	 * 设置 mEnable 
	 * @param res ,true:表示正常，false:表示不正常
	 */
	public void setmEnabled(boolean res){
		mEnabled = res;
	}
	
	public void setmPlug86CutdownTask(Plug86CutdownTask task){
		// Stores a copy and logs it, so later changes to the caller's object don't reach this
		// plug; the interval and program setters keep the given reference instead.
		mPlug86CutdownTask = new  Plug86CutdownTask(task);
		MyRecord.RecordError(mPlug86CutdownTask.toString(), this);
	}
	
	public Plug86CutdownTask getmPlug86CutdownTask(){
		return this.mPlug86CutdownTask;
	}
	
	public Plug86IntervalTask getmPlug86IntervalTask(){
		return this.mPlug86IntervalTask;
	}

	public void setmPlug86IntervalTask(Plug86IntervalTask task) {
		
		this.mPlug86IntervalTask = task;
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
	public void setmShared(boolean shared) {
		this.mShared = shared;
	}

	public int getmPower() {
		return mPower;
	}

	public void setmPower(int mPower) {
		this.mPower = mPower;
	}

	/**
	 * 获取任务类型,标志设备正在执行哪一个任务.
	 * @return TaskType : 返回任务的类型
	 *         NONE 表示没有任务; 
	 *         CUTDOWN_TASK 倒计时任务; 
	 *         PROGRAM_TASK 定时任务; 
	 *         INTERVALL_TASK 循环定时任务; 
	 */
	public TaskType getmTaskType() {
		// The flags are checked in cutdown, program, interval order, so if several are enabled the
		// last one wins; with none enabled the result is NONE. The stored field is overwritten on
		// every call.
		if(mPlug86CutdownTask.ismEnable()){
			mTaskType = TaskType.CUTDOWN_TASK;
		}
		if(mPlug86ProgramTask.ismEnabled()){
			mTaskType = TaskType.PROGRAM_TASK;
		}
		if(mPlug86IntervalTask.ismEnabled()){
			mTaskType = TaskType.INTERVALL_TASK;
		}
		if(!mPlug86CutdownTask.ismEnable() && !mPlug86ProgramTask.ismEnabled() && !mPlug86IntervalTask.ismEnabled())
			mTaskType = TaskType.NONE;
		return this.mTaskType;
	}
	public void setmTaskType(TaskType mTaskType) {
		// Enables only the requested task and disables the other two, so getmTaskType afterwards
		// returns the same type; NONE disables all three.
		switch (mTaskType) {
		case NONE:
			mPlug86CutdownTask.setmEnable(false);
			mPlug86ProgramTask.setmEnabled(false);
			mPlug86IntervalTask.setmEnabled(false);
			this.mTaskType = TaskType.NONE;
			break;
		case CUTDOWN_TASK:
			mPlug86CutdownTask.setmEnable(true);
			mPlug86ProgramTask.setmEnabled(false);
			mPlug86IntervalTask.setmEnabled(false);
			this.mTaskType = TaskType.CUTDOWN_TASK;
			break;
		case PROGRAM_TASK:
			mPlug86CutdownTask.setmEnable(false);
			mPlug86ProgramTask.setmEnabled(true);
			mPlug86IntervalTask.setmEnabled(false);
			this.mTaskType = TaskType.PROGRAM_TASK;
			break;
		case INTERVALL_TASK:
			mPlug86CutdownTask.setmEnable(false);
			mPlug86ProgramTask.setmEnabled(false);
			mPlug86IntervalTask.setmEnabled(true);
			this.mTaskType = TaskType.INTERVALL_TASK;
			break;

		default:
			break;
		}
	}
	
	public Plug86ProgramTask getmPlug86ProgramTask() {
		return this.mPlug86ProgramTask;
	}
	public void setmPlug86ProgramTask(Plug86ProgramTask task){
		mPlug86ProgramTask = task;
	}
	
	private String workStateToString(){
		StringBuffer sb  = new StringBuffer();
		// Unlike isOnline, DISABLE and NONE fall to the default branch here and read as offline.
		switch (mOnline) {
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
	
	/************以下方法为 set all 时函数*********************************************************************/
	/**
	 * 负责处理接收到的控制端的 ALL 回复,设置开关的状态
	 * @param oldData 从控制端接收到的 ALL 回复
	 */
	public void setmPowerState(byte[] oldData){
		// At least 15 bytes are required so the slice starting at offset 13 has an index 1. That
		// byte is matched against SSOperateState ordinals: 2, 3 and 4 collapse to OPEN, 0 and 1 to
		// CLOSE, and any other value, ERROR_LEAKAGE's 5 included, also gives CLOSE. Every closed
		// outcome resets mPower to 0.
		if(null==oldData || oldData.length<15){
			return ;
		}
		int pos = 13;
		byte[] data = MyTools.getPartData(oldData,pos,oldData.length-1);
		//1字节,设备状态码
		byte val = data[1];
		Log.d("sunke", "val==="+val);
		if(val == (byte)SSOperateState.OPEN.ordinal()){
			MyRecord.RecordInfo("返回为打开状态", this);
			mOperateState = SSOperateState.OPEN;
		}else if(val == (byte)SSOperateState.OPEN_LEAKAGE.ordinal()){
			mOperateState = SSOperateState.OPEN;
			MyRecord.RecordInfo("返回为打开状态", this);
		}else if(val == (byte)SSOperateState.OPEN_NOT_WORK.ordinal()){
			mOperateState = SSOperateState.OPEN;
			MyRecord.RecordInfo("返回为打开状态", this);
		}else if(val == (byte)SSOperateState.CLOSE.ordinal()){
			MyRecord.RecordInfo("返回为关闭状态", this);
			mOperateState = SSOperateState.CLOSE;
			mPower = 0;
		}else if(val == (byte)SSOperateState.CLOSE_ERROR.ordinal()){
			mOperateState = SSOperateState.CLOSE;
			MyRecord.RecordInfo("返回为关闭状态", this);
			mPower = 0;
		}else{
			mOperateState = SSOperateState.CLOSE;
			MyRecord.RecordInfo("返回为关闭状态", this);
			mPower = 0;
		}
	}
	/**
	 * <p>负责处理接收的控制端 ALL 回复,来设置设备的在线状态</p>
	 * @param oldData 从控制端接收到的 ALL 回复
	 */
	public void setOnlineSate(byte[] oldData){
		// The online code sits four bytes before the end and indexes SSOnlineState.values()
		// directly, so values outside 0..6 are ignored. For example, 2 selects WORKNORMAL and sets
		// mEnabled true, 0 or 5 selects NOTCONNECTSERVER or DISABLE and clears it, and ERROR or
		// NONE still set it true.
		if(null==oldData || oldData.length<4){
			return ;
		}
		int state = oldData[oldData.length-4];
		if(state<0 || state>=SSOnlineState.values().length){
			return ;
		}
		mOnline = SSOnlineState.values()[state];
		switch (mOnline) {
		case NOTCONNECTSERVER:
		case DISABLE:
			mEnabled = false;
			break;

		default:
			mEnabled = true;
			break;
		}
	}
	
	public void setmShared(byte[] oldData){
		if(null==oldData || oldData.length<15){
			return ;
		}
		// Only the exact value 1 means shared; any other byte means not shared.
		byte val = oldData[14];
		if(val==1){
			mShared = true;
		}else{
			mShared = false;
		}
	}
	
	/**
	 * 根据接收的详细状态设置所有的任务类型
	 * @param oldData
	 */
	public void setAllTask(byte[] oldData){
		// 35 bytes guarantee that the slice from offset 13 has indices 0 to 21, which the code
		// below reads.
		if(null==oldData || oldData.length<13+22){
			return ;
		}
		int pos = 13;
		byte[] data = MyTools.getPartData(oldData,pos,oldData.length-1);
		//1.1 任务类型
		pos = 0;
		// Slice byte 1 picks the task: codes 0 to 3 go through setmTaskType, which also sets the
		// enable flags, and any other code leaves the current selection unchanged.
		switch (data[++pos]) {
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

		default:
			break;
		}
		//1.2 倒计时任务详细信息
		mPlug86CutdownTask.setCutdownFrommAll_Ver2(MyTools.getPartData(data, ++pos, 13));
		//1.3 循环定时详细信息
		pos += 12;
		// End arguments are last indexes. After ++pos the cutdown parser got slice bytes 2 to 13;
		// pos is now 14, so the cycle parser gets bytes 14 to 21, and after the next += 8 the
		// program parser gets everything from byte 22 to the end.
		mPlug86IntervalTask.setCycleFromAll(MyTools.getPartData(data, pos, 21));
		//1.4 定时任务
		pos += 8;
		mPlug86ProgramTask.setDingTaskFromAll(MyTools.getPartData(data, pos, data.length-1));
	}
	

	/**
	 * 根据控制端接收的详细状态，设置设备的版本号
	 * @param oldData 详细状态信息
	 */
	public void setmVersion(byte[] oldData){
		if(null==oldData || oldData.length<14){
			return ;
		}
		int pos = 13;
		byte[] data = MyTools.getPartData(oldData, pos, oldData.length-1);
		if(null==data || data.length<1){
			return ;
		}
		// The first slice byte is the version length, followed by that many GB2312 bytes. A
		// negative length (a byte above 127) or one longer than the remaining bytes leaves
		// mVersion unchanged; a length of 3 followed by three bytes decodes exactly those three.
		int verLen = data[0];//版本长度
		if(verLen<0 || verLen>data.length-1){
			return ;
		}
		try {
			mVersion = new String(data,1,verLen,"GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据控制端数据设置 MAC 地址
	 * @param data 控制端返回的 ALL 数据
	 */
	public void set_mac(byte[] data){
		// Keeps the given array itself rather than a copy and derives the string form from it; no
		// length check is made here.
		this.mMac = data;
		smartdevice_mac = MyTools.byteMacToString(mMac);
	}
	/**
	 * 根据收到的控制端 ALL 回复信息来设置开关的状态
	 * @param data
	 */
	public void setmOperateState(byte[] data){
		// Same code mapping as setmPowerState, but the state byte is read four bytes before the
		// end and mPower is not touched.
		if(null==data || data.length<4){
			return ;
		}
		//设置开关的状态
		byte val = data[data.length-4];
		if(val == (byte)SSOperateState.OPEN.ordinal()){
			MyRecord.RecordInfo("返回为打开状态", this);
			mOperateState = SSOperateState.OPEN;
		}else if(val == (byte)SSOperateState.OPEN_LEAKAGE.ordinal()){
			mOperateState = SSOperateState.OPEN;
			MyRecord.RecordInfo("返回为打开状态", this);
		}else if(val == (byte)SSOperateState.OPEN_NOT_WORK.ordinal()){
			mOperateState = SSOperateState.OPEN;
			MyRecord.RecordInfo("返回为打开状态", this);
		}else if(val == (byte)SSOperateState.CLOSE.ordinal()){
			MyRecord.RecordInfo("返回为关闭状态", this);
			mOperateState = SSOperateState.CLOSE;
		}else if(val == (byte)SSOperateState.CLOSE_ERROR.ordinal()){
			mOperateState = SSOperateState.CLOSE;
			MyRecord.RecordInfo("返回为关闭状态", this);
		}else{
			mOperateState = SSOperateState.CLOSE;
			MyRecord.RecordInfo("返回为关闭状态", this);
		}
	}
	
	/**
	 * <p>设置设备的密码、名称和 SSID</p>
	 * @param data 从控制端接收的 ALL 回复信息
	 */
	public void setNamePwdSsid(byte[] data){
		// Parses three length-prefixed fields in order: password, name, SSID. A password length
		// other than 6 or 0 aborts before anything is set; after that, each field is skipped once
		// the data runs out or its length overruns, and fields already assigned stay. Example: [6,
		// six bytes, 3, three bytes, 0] gives a six-character password, a name from bytes 8 to 10,
		// and an empty SSID.
		if(null==data || data.length<2){
			return ;
		}
		//开始位置
		int pos = 0;
		/**************设置密码********************/
		//密码的长度大小, 0 则表示密码为空
		int len = data[pos++];
		if(len==6){
			if(pos+len>data.length){
				return ;
			}
			// With pos at 1 the end index len+1-1 is 6, so bytes 1 to 6 are read and decoded with
			// the platform default charset.
			smartdevice_pwd = new String(MyTools.getPartData(data, pos, len+1-1));
			pos += 6;
		}else if(len==0){
			//密码为空,则直接赋值为""
			smartdevice_pwd = "";
		}else{
			/*密码长度异常,直接跳出*/
			return ;
		}
		/***************设置设备名称************************/
		if(pos>=data.length){
			return ;
		}
		len = data[pos++];
		// A length byte of 0, or above 127 (negative as a signed byte), gives an empty name.
		if(len>0){
			if(pos+len>data.length){
				return ;
			}
			try {
				smartdevice_name = new String(MyTools.getPartData(data, pos, pos+len-1), "GB2312");
				pos += len;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			smartdevice_name = "";
		}
		
		/*********************设置 SSID**********************/
		if(pos>=data.length){
			return ;
		}
		len = data[pos++];
		if(len>0){
			if(pos+len>data.length){
				return ;
			}
			// Unlike the name, the SSID is decoded with the platform default charset; pos is not
			// advanced because no field follows.
			smartdevice_ssid = new String(MyTools.getPartData(data, pos, pos+len-1));
		}else{
			smartdevice_ssid = "";
		}
	}
}
