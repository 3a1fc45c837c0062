/*
 * Routes commands to smart home devices over UDP and handles what comes back. Three sockets share
 * one Handler, so every reply arrives on one thread: control replies are handed to the per-device
 * command builders and queued, and discovery replies add unseen devices to the local database.
 * Each public device method picks a NetType, has the matching builder produce a UDPData, and
 * passes it to sendCmd, which sends it and starts a checker task. Plug, air purifier and most O2
 * calls choose the network from the device's saved Wi-Fi SSID; the other device families always
 * use the server. Callers get the single instance, call init once, then send, and call close to
 * release the sockets.
 */
package com.aldaza.tech.midi.smart.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.l15.smart_home_library.db.DBSmartDeviceUtils;
import cn.l15.smart_home_library.db.SmartDeviceBean;

import com.aldaza.tech.midi.smart.air.command.SmartAirCommand;
import com.aldaza.tech.midi.smart.app.MessageManager;
import com.aldaza.tech.midi.smart.app.SystemConfig;
import com.aldaza.tech.midi.smart.cleanbody.model.CleanBodyCommand;
import com.aldaza.tech.midi.smart.cleanwater.command.SmartCleanwaterCommand;
import com.aldaza.tech.midi.smart.common.command.SmartDeviceCommand;
import com.aldaza.tech.midi.smart.detector.command.SmartDetectorCommand;
import com.aldaza.tech.midi.smart.o2.command.SmartO2Command;
import com.aldaza.tech.midi.smart.plug.command.SmartPlugCommand;
import com.aldaza.tech.midi.smart.plug86.command.SmartPlug86Command;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.PhoneNetManager;
import com.aldaza.tech.midi.smart.wallswitch.command.SmartWallSwitchCommand;
import com.aldaza.tech.midi.smart.wallswitch.entity.MotionInfo;
import com.aldaza.tech.midi.smart.wallswitch.entity.SceneInfo;
import com.aldaza.tech.midi.smart.wallswitch.entity.SmartWallSwitch;
import com.aldaza.tech.midi.smart.warm.command.SmartWarmCommand;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Handler is an anonymous inner class, so it keeps a reference to this object; the annotation
 * silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class SystemCenter {
	/**
	 * Created lazily on the first call to getInstance and never replaced after that.
	 */
	private static SystemCenter mCtrlCenter;
	/**
	 * Static and public, so other classes reach the queue directly. The constructor assigns it,
	 * which happens once through getInstance; dealCtrlRecvData adds parsed replies, and sendCmd
	 * removes older entries of the same command type before each send.
	 */
	public static NetDataRecvQueue mNetDataRecvQueue;
	/**
	 * Stays null until init runs; dealFindRecvData uses it to look devices up by MAC and insert
	 * new ones.
	 */
	private DBSmartDeviceUtils mDBSmartDeviceUtils;

	/**
	 * The message code sent to mContextHandler after dealFindRecvData inserts a device it has not
	 * seen before.
	 */
	public static final int FIND_NEW_DEVICE_MSG = 10;
	/**
	 * Each sendCmd submits one CheckThread here. A cached pool reuses idle threads and creates new
	 * ones when none are free, so many sends in a burst can run many checkers at the same time.
	 */
	private ExecutorService mThreadPool = Executors.newCachedThreadPool();

	/**
	 * Talks directly to devices on the LAN; sendCmd sets the destination IP of each packet from
	 * the device bean.
	 */
	private CtrlUDPSocket mUdpLocalSocket;
	/**
	 * Talks to the server at SystemConfig.SERVER_IP; sendCmd writes that address into every GLOBAL
	 * packet.
	 */
	private CtrlUDPSocket mUdpGlobalSocket;
	/**
	 * Broadcasts discovery commands and feeds replies to whichever handler is currently set on it.
	 */
	private FindUDPSocket mFindUDPSocket;

	/**
	 * Public and assigned only in init. sendCmd and getCurNetType both rely on it, so init must
	 * run before any command is sent.
	 */
	public PhoneNetManager mNetManager;

	/**
	 * LOCAL sends to the device's own IP through the local socket; GLOBAL sends to the server
	 * through the global socket.
	 */
	public static enum NetType {
		GLOBAL, LOCAL
	};

	// 总的消息处理器，将所有socket的处理都统一到这里
	private Handler mMessageHandler = new Handler() {

		// Built with the no-argument Handler constructor, so this runs on the Looper of the thread
		// that first called getInstance. Socket traffic is therefore handed over to that thread
		// rather than handled on the socket threads.
		@Override
		public void handleMessage(Message msg) {
			// msg.what is read as an ordinal of MessageType, so senders must post
			// MessageType.ordinal() values. A code outside the enum's range throws instead of
			// falling to default.
			MessageManager.MessageType m = MessageManager.MessageType.values()[msg.what];
			switch (m) {
			// The two control sockets share one parser; only the NetType tag tells the builders
			// which path the reply came in on.
			case GLOBAL_SOCKET_RECV_DATA_MSG:
				dealCtrlRecvData((UDPData) msg.obj, NetType.GLOBAL);
				break;
			case LOCAL_SOCKET_RECV_DATA_MSG:
				dealCtrlRecvData((UDPData) msg.obj, NetType.LOCAL);

				break;
			case FIND_SOCKET_RECV_DATA_MSG:
				// Find replies always come from the LAN broadcast, so they are tagged LOCAL.
				dealFindRecvData((UDPData) msg.obj, NetType.LOCAL);
				break;

			// Any other message type is ignored here.
			default:
				break;
			}
		}

	};

	/**
	 * The generic builder. It reads the device type from raw bytes for every received packet, and
	 * it parses packets of type NONE.
	 */
	private SmartDeviceCommand mCmds;
	private SmartDetectorCommand mDetectorCmds;
	private SmartPlugCommand mPlugCmds;
	private SmartAirCommand mAirCmds;
	private CleanBodyCommand mCleanBodyCmds;
	private SmartO2Command mO2Cmds;
	private SmartPlug86Command mPlug86Cmds;
	private SmartWarmCommand mWarmCmds;
	private SmartCleanwaterCommand mCleanwaterCmds;
	private SmartWallSwitchCommand mWallSwitchCmds;

	/**
	 * Supplied by the UI through setContextHandler; it stays null until then, and no new-device
	 * notice is sent while it is null.
	 */
	private Handler mContextHandler;

	/**
	 * Creates one command builder per device family. It also replaces the static receive queue,
	 * which is safe only because getInstance lets this run a single time.
	 */
	private SystemCenter() {
		mCmds = new SmartDeviceCommand();
		mDetectorCmds = new SmartDetectorCommand();
		mPlugCmds = new SmartPlugCommand();
		mAirCmds = new SmartAirCommand();
		mO2Cmds = new SmartO2Command();
		mPlug86Cmds = new SmartPlug86Command();
		mWarmCmds = new SmartWarmCommand();
		mCleanwaterCmds = new SmartCleanwaterCommand();
		mWallSwitchCmds = new SmartWallSwitchCommand();

		mNetDataRecvQueue = new NetDataRecvQueue();
		mCleanBodyCmds = new CleanBodyCommand();
	}

	/**
	 * Lazy creation with a plain null check. The first caller creates the instance, and later
	 * calls return the same object.
	 */
	public static SystemCenter getInstance() {
		if (mCtrlCenter == null) {
			mCtrlCenter = new SystemCenter();
		}
		return mCtrlCenter;
	}

	/*
	 * 初始化三个socket，并且设置消息处理器mMessageHandler
	 */
	public void init(Context context) {
		// The database helper needs the Context, which is why it is built here and not in the
		// constructor.
		mDBSmartDeviceUtils = new DBSmartDeviceUtils(context);
		// The local socket gets no fixed destination (null) because sendCmd fills in each packet's
		// target from the device bean; 6810 is passed as the port value.
		mUdpLocalSocket = new CtrlUDPSocket(mMessageHandler, null, 6810, NetType.LOCAL);
		// The global socket is bound to the configured server address, with 5050 as its port
		// value.
		mUdpGlobalSocket = new CtrlUDPSocket(mMessageHandler, SystemConfig.SERVER_IP, 5050, NetType.GLOBAL);
		// All three sockets start with mMessageHandler, so replies reach handleMessage until
		// setFindHandler redirects two of them.
		mFindUDPSocket = new FindUDPSocket(mMessageHandler);
		mNetManager = PhoneNetManager.getInstance();
		// The network manager needs the Context before isNetworkAvailable, isWifiConnected or
		// getConnecteApSSID are used by sendCmd and getCurNetType.
		mNetManager.setContext(context);
	}

	/*
	 * 马上开始一次循环查找，查找内容是插座的广播查找命令。
	 */
	public void work() {
		// Starts discovery using the plug builder's broadcast frame. Replies from any device
		// family are still sorted by type in dealFindRecvData.
		mFindUDPSocket.startFind(mPlugCmds.getBroadcastFindCmd());
	}

	/*
	 * 重启查找socket
	 */
	public void reStartLocalFind() {
		// Delegates to the find socket; init must have created it first.
		mFindUDPSocket.restart();
	}

	/*
	 * 停止查找socket
	 */
	public void stopLocalFind() {
		// Only the find socket stops; the control sockets stay open until close.
		mFindUDPSocket.stopFind();
	}

	/*
	 * 重设查找socket的消息处理器
	 */
	public void setFindHandler(Handler handler) {
		// Redirects both the find socket and the local control socket, so their replies skip
		// handleMessage. While this is in effect, neither dealFindRecvData nor dealCtrlRecvData
		// sees LOCAL replies; the global socket is not affected.
		mFindUDPSocket.setMessageHandler(handler);
		mUdpLocalSocket.setMessageHandler(handler);
	}

	/*
	 * 重设查找socket的消息处理器，恢复为总处理器
	 */
	public void resetFindHandler() {
		// Points both sockets back at mMessageHandler, so LAN replies are parsed and queued again.
		mFindUDPSocket.setMessageHandler(mMessageHandler);
		mUdpLocalSocket.setMessageHandler(mMessageHandler);
	}

	// 根据智能设备类，返回处于一种网络
	private NetType getNetType(SmartDeviceBean bean) {
		// The network choice depends only on the current Wi-Fi state and the bean's saved SSID.
		return getCurNetType(bean);
	}

	// 根据智能设备类的内容，返回当前真实的网络状态
	private NetType getCurNetType(SmartDeviceBean bean) {
		// The SSID is read from the bean; a null bean keeps the initial value.
		String lastSSID = "";
		if (bean != null) {
			lastSSID = bean.getSmartdevice_ssid();
		}
		// With no saved SSID, or before init has set the manager, the command goes through the
		// server.
		if (lastSSID == null || mNetManager == null) {
			return NetType.GLOBAL;
		}
		// LOCAL only when Wi-Fi is up and the connected SSID equals the saved one. For example, a
		// plug saved with SSID "HomeAP" while the phone is on "HomeAP" goes LOCAL; the same plug
		// while the phone is on "Office", or on mobile data, goes GLOBAL.
		if (mNetManager.isWifiConnected() && lastSSID.equals(mNetManager.getConnecteApSSID())) {
			Log.i("jdoe", "jdoelocal");
			return NetType.LOCAL;
		} else {
			Log.i("jdoe", "jdoeglobal");
			return NetType.GLOBAL;
		}
	}

	// 判断设备是否在线
	public void queryPlugOnline(SmartDeviceBean plug, NetCallBack call) {
		Log.i("jdoe", "jdoe queryplugonlin");
		// The network is chosen per call, so the same plug can be reached over the LAN at home and
		// through the server elsewhere.
		NetType netType = getNetType(plug);
		// The builder receives the same NetType that sendCmd uses, so the frame it builds matches
		// the socket that sends it.
		sendCmd(mPlugCmds.getQuarySSStateCmd(plug, netType, call), netType);
	}

	// 打开插座
	public void openPlug(SmartDeviceBean plug, NetCallBack call) {
		NetType netType = getNetType(plug);
		sendCmd(mPlugCmds.getOpenSSCmd(plug, netType, call), netType);
	}

	// 关闭插座
	public void closePlug(SmartDeviceBean plug, NetCallBack call) {
		NetType netType = getNetType(plug);
		sendCmd(mPlugCmds.getCloseSSCmd(plug, netType, call), netType);
	}

	// 查询插座开关状态
	public void queryPlugOnOff(SmartDeviceBean plug, NetCallBack call) {
		NetType netType = getNetType(plug);
		sendCmd(mPlugCmds.getQuarySSPowerCmd(plug, netType, call), netType);
	}

	// 查询插座所有任务
	public void queryPlugAllTask(SmartDeviceBean plug, NetCallBack call) {
		NetType netType = getNetType(plug);
		sendCmd(mPlugCmds.getQuaryAllTaskCmd(plug, netType, call), netType);
	}

	// 查询插座倒计时
	public void queryPlugDaojishi(SmartDeviceBean plug, NetCallBack call) {
		NetType netType = getNetType(plug);
		sendCmd(mPlugCmds.getQuarySSDaojishiCmd(plug, netType, call), netType);
	}

	// 查询插座定时
	public void queryPlugDingshi(SmartDeviceBean plug, NetCallBack call) {
		NetType netType = getNetType(plug);
		sendCmd(mPlugCmds.getQuarySSDingshiCmd(plug, netType, call), netType);
	}

	// 查询插座循环设置
	public void queryPlugCycle(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mPlugCmds.getQuarySSCycleCmd(smartDeviceBean, netType, call), netType);
	}

	// 设置插座时间
	public void setPlugTime(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mPlugCmds.getSetSSTime(smartDeviceBean, netType, call), netType);
	}

	// 设置插座倒计时
	public void setPlugCutdown(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mPlugCmds.getSetSSDaojishi(smartDeviceBean, netType, call), netType);
	}

	// 设置插座定时
	public void setPlugDingshi(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mPlugCmds.getSetSSDingshi(smartDeviceBean, netType, call), netType);
	}

	// 设置插座循环设置
	public void setPlugCycle(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mPlugCmds.getSetSSCycle(smartDeviceBean, netType, call), netType);
	}

	// 设置插座名称
	public void setPlugName(SmartDeviceBean smartDeviceBean, NetCallBack call, String newname) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mPlugCmds.getSetNameCmd(smartDeviceBean, netType, call, newname), netType);
	}

	// 查询插座共享状态
	public void queryPlugShared(SmartDeviceBean smartDeviceBean, NetCallBack netCallBack) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mPlugCmds.getQuarySharedCmd(smartDeviceBean, netType, netCallBack), netType);
	}

	// 设置插座共享状态
	public void setPlugShared(SmartDeviceBean smartDeviceBean, NetCallBack netCallBack, boolean ifshared) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mPlugCmds.getSetSharedCmd(smartDeviceBean, netType, netCallBack, ifshared), netType);
	}

	/**
	 * Same routing as the other plug methods; the builder encodes the use flag in the frame.
	 */
	public void setPlugUse(SmartDeviceBean smartDeviceBean, NetCallBack netCallBack, boolean use) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mPlugCmds.getSetSSUse(smartDeviceBean, netType, netCallBack, use), netType);
	}

	// 查询检测器是否在线
	public void queryDetecorOnline(SmartDeviceBean detector, NetCallBack call) {
		// Detector commands always go through the server, whatever the SSID.
		NetType netType = NetType.GLOBAL;
		sendCmd(mDetectorCmds.getQuarySDStateCmd(detector, netType, call), netType);
	}

	// 查询检测器信息，返回空气质量等数据
	public void queryDetectorAllParams(SmartDeviceBean detector, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mDetectorCmds.getQuaryDetectorAllParamsCmd(detector, netType, call), netType);
	}

	// 设置检测器名称
	public void setDetectorName(SmartDeviceBean detector, NetCallBack netCall, String newname) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mDetectorCmds.getSetNameCmd(detector, netType, netCall, newname), netType);
	}

	// 设置检测器时钟
	public void setDetectorTime(SmartDeviceBean detector, NetCallBack netCall) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mDetectorCmds.getSetSSTime(detector, netType, netCall), netType);
	}

	// 查询设备是否在线
	public void queryAirOnline(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mAirCmds.getQuarySAStateCmd(smartDeviceBean, netType, call), netType);
	}

	// 打开电源
	public void openAirPower(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		// getOperateSACmd takes a function code and a value. Here code 0 is paired with value 1 to
		// switch on; the close method below sends value 0. Codes 1 to 5 follow the same on/off
		// pattern in the methods after this one.
		sendCmd(mAirCmds.getOperateSACmd(smartDeviceBean, netType, call, (byte) 0, (byte) 1), netType);
	}

	// 关闭电源
	public void closeAirPower(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mAirCmds.getOperateSACmd(smartDeviceBean, netType, call, (byte) 0, (byte) 0), netType);
	}

	// 打开负离子
	public void openAirFulizi(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mAirCmds.getOperateSACmd(smartDeviceBean, netType, call, (byte) 1, (byte) 1), netType);
	}

	// 关闭负离子
	public void closeAirFulizi(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mAirCmds.getOperateSACmd(smartDeviceBean, netType, call, (byte) 1, (byte) 0), netType);
	}

	// 打开加热
	public void openAirJiare(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mAirCmds.getOperateSACmd(smartDeviceBean, netType, call, (byte) 2, (byte) 1), netType);
	}

	// 关闭加热
	public void closeAirJiare(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mAirCmds.getOperateSACmd(smartDeviceBean, netType, call, (byte) 2, (byte) 0), netType);
	}

	// 打开加湿
	public void openAirJiashi(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mAirCmds.getOperateSACmd(smartDeviceBean, netType, call, (byte) 3, (byte) 1), netType);
	}

	// 关闭加湿
	public void closeAirJiashi(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mAirCmds.getOperateSACmd(smartDeviceBean, netType, call, (byte) 3, (byte) 0), netType);
	}

	// 打开光触媒
	public void openAirGuangchumei(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mAirCmds.getOperateSACmd(smartDeviceBean, netType, call, (byte) 4, (byte) 1), netType);
	}

	// 关闭光触媒
	public void closeAirGuangchumei(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mAirCmds.getOperateSACmd(smartDeviceBean, netType, call, (byte) 4, (byte) 0), netType);
	}

	// 打开自动模式
	public void openAirAuto(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mAirCmds.getOperateSACmd(smartDeviceBean, netType, call, (byte) 5, (byte) 1), netType);
	}

	// 关闭自动模式
	public void closeAirAuto(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mAirCmds.getOperateSACmd(smartDeviceBean, netType, call, (byte) 5, (byte) 0), netType);
	}

	// 查询设备共享状态
	public void queryAirShare(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mAirCmds.getQuarySharedCmd(smartDeviceBean, netType, call), netType);
	}

	// 设置设备共享状态
	public void setAirShare(SmartDeviceBean smartDeviceBean, NetCallBack call, boolean boo) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mAirCmds.getSetSharedCmd(smartDeviceBean, netType, call, boo), netType);
	}

	// 设置设备风速档位
	public void setAirFeng(SmartDeviceBean smartDeviceBean, NetCallBack call, byte b) {
		NetType netType = getNetType(smartDeviceBean);
		// Unlike the on/off pairs, code 7 passes the caller's byte unchanged as the fan level.
		sendCmd(mAirCmds.getOperateSACmd(smartDeviceBean, netType, call, (byte) 7, b), netType);
	}

	// 设置设备定时
	public void setAirTimer(SmartDeviceBean smartDeviceBean, NetCallBack call, byte b) {
		NetType netType = getNetType(smartDeviceBean);
		// Code 8 carries the caller's byte as the timer value.
		sendCmd(mAirCmds.getOperateSACmd(smartDeviceBean, netType, call, (byte) 8, b), netType);
	}

	// 设置设备名称
	public void setAirName(SmartDeviceBean smartDeviceBean, NetCallBack netcall, String newname) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mAirCmds.getSetNameCmd(smartDeviceBean, netType, netcall, newname), netType);
	}

	// 设置设备时间
	public void setAirTime(SmartDeviceBean smartDeviceBean, NetCallBack netcall) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mAirCmds.getSetSSTime(smartDeviceBean, netType, netcall), netType);
	}

	// 查询空气净化参数
	public void queryAirAllParams(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mAirCmds.getQuaryAirAllParamsCmd(smartDeviceBean, netType, call), netType);
	}

	// 清空滤芯
	public void clearAirFliter(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mAirCmds.getClearAirFliterCmd(smartDeviceBean, netType, call), netType);
	}

	/**
	 * O2 devices use the same SSID-based routing as air purifiers.
	 */
	public void queryO2Online(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mO2Cmds.getQuarySAStateCmd(smartDeviceBean, netType, call), netType);
	}

	public void queryO2Share(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mO2Cmds.getQuarySharedCmd(smartDeviceBean, netType, call), netType);
	}

	public void setO2Share(SmartDeviceBean smartDeviceBean, NetCallBack call, boolean boo) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mO2Cmds.getSetSharedCmd(smartDeviceBean, netType, call, boo), netType);
	}

	// 打开负离子
	public void openO2Fulizi(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		// O2 function codes run 1 to 3 for on/off features (value 1 on, 0 off), and 4 carries the
		// timer byte; these code numbers are separate from the air purifier's.
		sendCmd(mO2Cmds.getOperateSACmd(smartDeviceBean, netType, call, (byte) 1, (byte) 1), netType);
	}

	// 关闭负离子
	public void closeO2Fulizi(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mO2Cmds.getOperateSACmd(smartDeviceBean, netType, call, (byte) 1, (byte) 0), netType);
	}

	// 打开雾化
	public void openO2Wuhua(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mO2Cmds.getOperateSACmd(smartDeviceBean, netType, call, (byte) 2, (byte) 1), netType);
	}

	// 关闭雾化
	public void closeO2Wuhua(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mO2Cmds.getOperateSACmd(smartDeviceBean, netType, call, (byte) 2, (byte) 0), netType);
	}

	// 打开制氧
	public void openO2MakeO2(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mO2Cmds.getOperateSACmd(smartDeviceBean, netType, call, (byte) 3, (byte) 1), netType);
	}

	// 关闭制氧
	public void closeO2MakeO2(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mO2Cmds.getOperateSACmd(smartDeviceBean, netType, call, (byte) 3, (byte) 0), netType);
	}

	// 设置定时
	public void setO2Timer(SmartDeviceBean smartDeviceBean, NetCallBack call, byte b) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mO2Cmds.getOperateSACmd(smartDeviceBean, netType, call, (byte) 4, b), netType);
	}

	// 设置设备名称
	public void setO2Name(SmartDeviceBean smartDeviceBean, NetCallBack netcall, String newname) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mO2Cmds.getSetNameCmd(smartDeviceBean, netType, netcall, newname), netType);
	}

	// 设置设备时间
	public void setO2Time(SmartDeviceBean smartDeviceBean, NetCallBack netcall) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mO2Cmds.getSetSSTime(smartDeviceBean, netType, netcall), netType);
	}

	// 查询设备全部参数
	public void queryO2AllParams(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = getNetType(smartDeviceBean);
		sendCmd(mO2Cmds.getQuaryO2AllParamsCmd(smartDeviceBean, netType, call), netType);
	}

	// 判断设备是否在线
	public void queryPlug86Online(SmartDeviceBean plug, NetCallBack call) {
		Log.i("jdoe", "jdoe queryplugonlin");
		// Unlike the ordinary plug, 86-type plugs are always reached through the server.
		NetType netType = NetType.GLOBAL;
		sendCmd(mPlug86Cmds.getQuarySSStateCmd(plug, netType, call), netType);
	}

	// 打开插座
	public void openPlug86(SmartDeviceBean plug, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mPlug86Cmds.getOpenSSCmd(plug, netType, call), netType);
	}

	// 关闭插座
	public void closePlug86(SmartDeviceBean plug, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mPlug86Cmds.getCloseSSCmd(plug, netType, call), netType);
	}

	// 查询插座开关状态
	public void queryPlug86OnOff(SmartDeviceBean plug, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mPlug86Cmds.getQuarySSPowerCmd(plug, netType, call), netType);
	}

	// 设置遥控
	public void queryPlug86Rid(SmartDeviceBean plug, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		// Despite the query prefix, this sends the frame built by getSetRidCmd; the next method
		// sends getUnSetRidCmd.
		sendCmd(mPlug86Cmds.getSetRidCmd(plug, netType, call), netType);
	}

	// 取消遥控
	public void queryPlug86UnRid(SmartDeviceBean plug, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mPlug86Cmds.getUnSetRidCmd(plug, netType, call), netType);

	}

	// 查询插座所有任务
	public void queryPlug86AllTask(SmartDeviceBean plug, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mPlug86Cmds.getQuaryAllTaskCmd(plug, netType, call), netType);
	}

	// 查询插座倒计时
	public void queryPlug86Daojishi(SmartDeviceBean plug, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mPlug86Cmds.getQuarySSDaojishiCmd(plug, netType, call), netType);
	}

	// 查询插座定时
	public void queryPlug86Dingshi(SmartDeviceBean plug, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mPlug86Cmds.getQuarySSDingshiCmd(plug, netType, call), netType);
	}

	// 查询插座循环设置
	public void queryPlug86Cycle(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mPlug86Cmds.getQuarySSCycleCmd(smartDeviceBean, netType, call), netType);
	}

	// 设置插座时间
	public void setPlug86Time(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mPlug86Cmds.getSetSSTime(smartDeviceBean, netType, call), netType);
	}

	// 设置插座倒计时
	public void setPlug86Cutdown(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mPlug86Cmds.getSetSSDaojishi(smartDeviceBean, netType, call), netType);
	}

	// 设置插座定时
	public void setPlug86Dingshi(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mPlug86Cmds.getSetSSDingshi(smartDeviceBean, netType, call), netType);
	}

	// 设置插座循环设置
	public void setPlug86Cycle(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mPlug86Cmds.getSetSSCycle(smartDeviceBean, netType, call), netType);
	}

	// 设置插座名称
	public void setPlug86Name(SmartDeviceBean smartDeviceBean, NetCallBack call, String newname) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mPlug86Cmds.getSetNameCmd(smartDeviceBean, netType, call, newname), netType);
	}

	// 查询插座共享状态
	public void queryPlug86Shared(SmartDeviceBean smartDeviceBean, NetCallBack netCallBack) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mPlug86Cmds.getQuarySharedCmd(smartDeviceBean, netType, netCallBack), netType);
	}

	// 设置插座共享状态
	public void setPlug86Shared(SmartDeviceBean smartDeviceBean, NetCallBack netCallBack, boolean ifshared) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mPlug86Cmds.getSetSharedCmd(smartDeviceBean, netType, netCallBack, ifshared), netType);
	}

	/**
	 * Same GLOBAL-only routing as the other 86-plug methods.
	 */
	public void setPlug86Use(SmartDeviceBean smartDeviceBean, NetCallBack netCallBack, boolean use) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mPlug86Cmds.getSetSSUse(smartDeviceBean, netType, netCallBack, use), netType);
	}

	// 查询开关状态
	public void queryWallSwitchState(SmartDeviceBean device, String mac, NetCallBack call) {
		Log.i("jdoe", "jdoe querwallonline");
		NetType netType = NetType.GLOBAL;
		// The wall switch builders take a separate MAC so a command can be sent to a device other
		// than the bean itself; the bean still supplies the rest of the frame.
		sendCmd(mWallSwitchCmds.getQuarySSStateCmd433(device, mac, netType, call), netType);
	}

	// 打开开关
	public void openWallSwitch(SmartDeviceBean device, int choose, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		// choose is passed to the builder unchanged; its meaning is defined there.
		sendCmd(mWallSwitchCmds.getOpenSSCmd(device, choose, netType, call), netType);
	}

	// 设置人体感应设置
	public void setMotionInfo(SmartDeviceBean device, String mac, MotionInfo info, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		// The motion settings object is encoded by the builder; this method only fixes the route
		// to GLOBAL.
		sendCmd(mWallSwitchCmds.getSetMotionInfoCmd(device, mac, info, netType, call), netType);

	}

	// 设置场景设置
	public void setSceneInfo(SmartDeviceBean device, String mac, SceneInfo info, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mWallSwitchCmds.getSetSceneInfoCmd(device, mac, info, netType, call), netType);
	}

	// 设置开关状态
	public void setWallSwitchState(SmartDeviceBean device, SmartWallSwitch sw, NetCallBack call) {
		Log.i("jdoe", "jdoe querwallonline");
		NetType netType = NetType.GLOBAL;
		sendCmd(mWallSwitchCmds.getSetStateCmd433(device, sw, netType, call), netType);
	}

	// 查询人体信息
	public void queryMotionInfo(SmartDeviceBean device, String mac, NetCallBack call) {
		Log.i("jdoe", "jdoe querwallonline");
		NetType netType = NetType.GLOBAL;
		sendCmd(mWallSwitchCmds.getQueryMotionInfoCmd(device, mac, netType, call), netType);
	}

	/**
	 * num is passed through to the builder to select which scene is queried.
	 */
	public void queryScenenInfo(SmartDeviceBean device, String mac, int num, NetCallBack call) {
		Log.i("jdoe", "jdoe querwallonline");
		NetType netType = NetType.GLOBAL;
		sendCmd(mWallSwitchCmds.getQuerySceneInfoCmd(device, mac, num, netType, call), netType);
	}

	// 查找从设备
	public void scanWallSwitch(SmartDeviceBean device, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		// Builds the 433 find-slave command from the bean alone, with no separate MAC.
		sendCmd(mWallSwitchCmds.getFindSlaveCmd433(device, netType, call), netType);
	}

	// 关闭开关
	public void closeWallSwitch(SmartDeviceBean device, int choose, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mWallSwitchCmds.getCloseSSCmd(device, choose, netType, call), netType);
	}

	// 判断设备是否在线
	public void queryWallSwitchOnline(SmartDeviceBean device, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		// Reuses the all-task query, addressed to the bean's own MAC, as the online check; device
		// must not be null because its MAC is read here.
		sendCmd(mWallSwitchCmds.getQuaryAllTaskCmd433(device, device.getSmartdevice_mac(), netType, call), netType);
	}

	// 查询开关状态
	public void queryWallSwitchOnOff(SmartDeviceBean device, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mWallSwitchCmds.getQuarySSStateCmd(device, netType, call), netType);
	}

	// 查询开关所有任务
	public void queryWallSwitchAllTask(SmartDeviceBean device, String mac, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mWallSwitchCmds.getQuaryAllTaskCmd433(device, mac, netType, call), netType);
	}

	// 查询开关倒计时
	public void queryWallSwitchDaojishi(SmartDeviceBean device, int plug, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		// plug is an index handed to the builder; the four timer methods that follow take it the
		// same way.
		sendCmd(mWallSwitchCmds.getQuarySSDaojishiCmd(device, plug, netType, call), netType);
	}

	// 查询开关定时
	public void queryWallSwitchDingshi(SmartDeviceBean device, int plug, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mWallSwitchCmds.getQuarySSDingshiCmd(device, plug, netType, call), netType);
	}

	// 查询开关循环设置
	public void queryWallSwitchCycle(SmartDeviceBean smartDeviceBean, int plug, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mWallSwitchCmds.getQuarySSCycleCmd(smartDeviceBean, plug, netType, call), netType);
	}

	// 设置开关时间
	public void setWallSwitchTime(SmartDeviceBean smartDeviceBean, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mWallSwitchCmds.getSetSSTime(smartDeviceBean, netType, call), netType);
	}

	// 设置开关倒计时
	public void setWallSwitchCutdown(SmartDeviceBean smartDeviceBean, int plug, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mWallSwitchCmds.getSetSSDaojishi(smartDeviceBean, plug, netType, call), netType);
	}

	// 设置开关定时
	public void setWallSwitchDingshi(SmartDeviceBean smartDeviceBean, int plug, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mWallSwitchCmds.getSetSSDingshi(smartDeviceBean, plug, netType, call), netType);
	}

	// 设置开关循环设置
	public void setWallSwitchCycle(SmartDeviceBean smartDeviceBean, int plug, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mWallSwitchCmds.getSetSSCycle(smartDeviceBean, plug, netType, call), netType);
	}

	// 设置开关名称
	public void setWallSwitchName(SmartDeviceBean smartDeviceBean, NetCallBack call, String newname) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mWallSwitchCmds.getSetNameCmd(smartDeviceBean, netType, call, newname), netType);
	}

	// 查询开关共享状态
	public void queryWallSwitchShared(SmartDeviceBean smartDeviceBean, NetCallBack netCallBack) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mWallSwitchCmds.getQuarySharedCmd(smartDeviceBean, netType, netCallBack), netType);
	}

	// 设置开关共享状态
	public void setWallSwitchShared(SmartDeviceBean smartDeviceBean, NetCallBack netCallBack, boolean ifshared) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mWallSwitchCmds.getSetSharedCmd(smartDeviceBean, netType, netCallBack, ifshared), netType);
	}

	public void setWallSwitchUse(SmartDeviceBean smartDeviceBean, NetCallBack netCallBack, boolean use) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mWallSwitchCmds.getSetSSUse(smartDeviceBean, netType, netCallBack, use), netType);
	}

	// 查询历史心率血氧
	public void queryO2HistoryXinlvXueyang(SmartDeviceBean smartDeviceBean, NetCallBack call, byte queryType,
			byte pageNum, byte[] date, byte[] timeUp, byte[] timeDown) {
		// Unlike the other O2 methods, history queries ignore the SSID and always go through the
		// server.
		NetType netType = NetType.GLOBAL;
		// The date and time byte arrays are handed to the builder as given; their layout is set by
		// that builder.
		sendCmd(mO2Cmds.getQueryO2HistoryXinlvXueyang(smartDeviceBean, netType, call, queryType, pageNum, date, timeUp,
				timeDown), netType);
	}

	// 查询历史累计数据
	public void queryO2HistoryLeiji(SmartDeviceBean smartDeviceBean, NetCallBack call, byte queryType, byte pageNum,
			byte[] date) {
		NetType netType = NetType.GLOBAL;
		// Same routing as the heart-rate history query: always GLOBAL, with paging by pageNum.
		sendCmd(mO2Cmds.getQueryO2HistoryLeiji(smartDeviceBean, netType, call, queryType, pageNum, date), netType);
	}

	// 设置温度
	public void setmWarmTemp(SmartDeviceBean smartDeviceBean, int temp, NetCallBack call) {
		Log.i("jdoe", "jdoeonline send ");
		NetType netType = NetType.GLOBAL;
		// Water heater commands are all sent GLOBAL; temp is passed to the builder unchanged.
		sendCmd(mWarmCmds.setWarmTemp(smartDeviceBean, temp, netType, call), netType);
	}

	// 判断热水器是否在线
	public void queryWarmOnline(SmartDeviceBean warm, NetCallBack call) {
		Log.i("jdoe", "jdoeonline send ");
		NetType netType = NetType.GLOBAL;
		sendCmd(mWarmCmds.getQuarySSStateCmd(warm, netType, call), netType);
	}

	// 打开加热棒
	public void openWarm(SmartDeviceBean warm, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mWarmCmds.getOpenSSCmd(warm, netType, call), netType);
	}

	// 设置温度档位
	public void setWarmStep(SmartDeviceBean warm, int step, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mWarmCmds.getSetStep(warm, step, netType, call), netType);
	}

	// 设置热水器倒计时
	public void setWarmDingshi(SmartDeviceBean warm, int num, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mWarmCmds.getSetSSDaojishi(warm, num, netType, call), netType);
	}

	// 设置热水器定时
	public void setWarmProgramDingshi(SmartDeviceBean warm, byte[] new_data, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		// The schedule bytes are built by the caller and passed through unchanged.
		sendCmd(mWarmCmds.getSetSSDingshi(warm, new_data, netType, call), netType);
	}

	// 查询热水器定时
	public void queryWarmDingshi(SmartDeviceBean warm, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mWarmCmds.getQuarySSDingshiCmd(warm, netType, call), netType);
	}

	// 关闭加热棒
	public void closeWarm(SmartDeviceBean warm, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mWarmCmds.getCloseSSCmd(warm, netType, call), netType);
	}

	// 打开温控器LED
	public void openWarmLed(SmartDeviceBean warm, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mWarmCmds.getSetLedOn(warm, netType, call), netType);
	}

	// 关闭温控器LED
	public void closeWarmLed(SmartDeviceBean warm, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mWarmCmds.getSetLedOff(warm, netType, call), netType);
	}

	// 打开自动断电
	public void openWarmAuto(SmartDeviceBean warm, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mWarmCmds.getSetAutoOn(warm, netType, call), netType);
	}

	// 关闭自动断电
	public void closeWarmAuto(SmartDeviceBean warm, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mWarmCmds.getSetAutoOff(warm, netType, call), netType);
	}

	/**
	 * Water purifier commands are all GLOBAL as well.
	 */
	public void quaryCleanwaterElement(SmartDeviceBean cleanwater, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mCleanwaterCmds.getQuaryElementCmd(cleanwater, netType, call), netType);
	}

	public void quaryAllUseWater(SmartDeviceBean cleanwater, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mCleanwaterCmds.getQuaryAllUseWaterCmd(cleanwater, netType, call), netType);
	}

	public void getCleanwaterSetupSet(SmartDeviceBean cleanwater, int temp, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mCleanwaterCmds.getSetupSetCmd(cleanwater, temp, netType, call), netType);
	}

	public void queryCleanwaterDingshi(SmartDeviceBean cleanwater, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mCleanwaterCmds.getQuarySSDingshiCmd(cleanwater, netType, call), netType);
	}

	public void setCleanWaterTempLevel(SmartDeviceBean cleanwater, int level, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mCleanwaterCmds.getSetCleanWaterTempCmd(cleanwater, level, netType, call), netType);
	}

	public void quaryCleanWaterFilter(SmartDeviceBean cleanwater, NetCallBack call) {
		NetType netType = NetType.GLOBAL;
		sendCmd(mCleanwaterCmds.getQuaryCleanWaterFilter(cleanwater, netType, call), netType);
	}

	/*
	 * 完全自定义的一条命令
	 */
	public void send(UDPData sendData) {
		// Custom frames always go through the server. The caller must set mNetCallBack, because
		// sendCmd calls it when there is no network.
		NetType netType = NetType.GLOBAL;
		sendCmd(sendData, netType);
	}

	/*
	 * 查询新设备的设备类型
	 */
	public void queryDeviceType(NetCallBack call, SmartDeviceBean smartDeviceBean) {

		// Builds the device-type query here instead of in a builder; the frame is fixed and does
		// not depend on the device.
		UDPData sendUdpData = new UDPData();
		sendUdpData.mSendData = new byte[] { 0x24, 0x24, (byte) 0xfe, 0x01, 0x00, 0x00, 0x00, 0x23, 0x23 };
		// mFunId is set to the same 0xfe value the frame carries.
		sendUdpData.mFunId = 0xfe;
		sendUdpData.mNetCallBack = call;
		// The bean is required: the LOCAL branch of sendCmd reads its IP as the destination.
		sendUdpData.mSmartDevice = smartDeviceBean;

		// 应该用局域网socket发出
		sendCmd(sendUdpData, NetType.LOCAL);
	}

	/*
	 * 向指定的一种网络发出一条命令：根据socket发送数据就可以了，但要先将现在的同命令类型的数据删除
	 */
	private void sendCmd(UDPData sendUdpData, NetType type) {
		// A builder returns null when the MAC/password block cannot be made; nothing is sent.
		if (sendUdpData == null) {
			// Returning early means no callback is fired and no queued command is removed.
			return;
		}
		// 先检查网络是否可用
		if (!mNetManager.isNetworkAvailable()) {
			// The callback is told right away and nothing is sent. Queued commands of the same
			// type are kept, because removal comes after this check.
			sendUdpData.mNetCallBack.onNetError();
			return;
		}
		// 删除所有现在的此类型命令
		mNetDataRecvQueue.removeAllSameCmdType(sendUdpData);
		// The older command of the same type is dropped first so its reply is not matched against
		// the new one. Each send then starts its own CheckThread, which gets the same socket and
		// data object that were just sent.
		CheckThread thread;
		switch (type) {
		case GLOBAL:
			// Any mDstIp the caller set is overwritten with the server address.
			sendUdpData.mDstIp = SystemConfig.SERVER_IP;
			mUdpGlobalSocket.sendCmdDynamicIp(sendUdpData);
			thread = new CheckThread(mUdpGlobalSocket, sendUdpData);
			mThreadPool.execute(thread);
			break;
		case LOCAL:
			// 获取目标IP
			sendUdpData.mDstIp = sendUdpData.mSmartDevice.getSmartdevice_ip();
			// The destination comes from the bean read just above, so a LOCAL send needs a bean
			// with a usable IP.
			mUdpLocalSocket.sendCmdDynamicIp(sendUdpData);
			thread = new CheckThread(mUdpLocalSocket, sendUdpData);
			mThreadPool.execute(thread);
			break;
		}
	}

	/*
	 * 解析控制收包socket接收到的数据
	 */
	private void dealCtrlRecvData(UDPData recvData, NetType type) {
		// The generic builder classifies the raw bytes; an unrecognised packet gives null and is
		// dropped before the switch.
		SmartDeviceBean.SmartDeviceType productType = mCmds.getRecvDataType((byte[]) recvData.mRecvData);
		UDPData udpData = null;
		if (productType == null) {
			return;
		}
		// 选择处理类型
		switch (productType) {
		// Each family's builder both parses the reply and decides what to return; the network type
		// is passed so it knows which path the reply took.
		case PLUG:
			// 解析，返回响应
			udpData = mPlugCmds.analysisRecvData(recvData, type);
			break;
		case PLUG86:
			Log.d("bao", "addbyjdoe plug86");
			udpData = mPlug86Cmds.analysisRecvData(recvData, type);
			break;
		case DETECTOR:
			// 解析，返回响应
			udpData = mDetectorCmds.analysisRecvData(recvData, type);
			break;
		case AIR:
			// 解析并返回应答
			udpData = mAirCmds.analysisRecvData(recvData, type);
			break;
		case O2:
			// 解析并返回应答
			udpData = mO2Cmds.analysisRecvData(recvData, type);
			break;
		case WARM:
			// 解析并返回应答
			udpData = mWarmCmds.analysisRecvData(recvData, type);
			break;
		case CLEANWATER:
			// 解析并返回应答
			udpData = mCleanwaterCmds.analysisRecvData(recvData, type);
			break;
		case WALLSWITCH:
			Log.e("jdoe", "addbyjdoe wallswitch");
			udpData = mWallSwitchCmds.analysisRecvData(recvData, type);
			break;
		case CLEANBODY:
			udpData = mCleanBodyCmds.analysisRecvData(recvData, type);
			break;
		// Packets with no specific device type are parsed by the generic builder.
		case NONE:
			udpData = mCmds.analysisRecvData(recvData, type);
			break;
		default:
			break;

		}

		// Only replies that a builder turned into a UDPData enter the queue; a null result means
		// there is nothing to queue.
		if (udpData != null) {
			mNetDataRecvQueue.add(udpData);
		}
	}

	/*
	 * 查找命令收包的socket不经过消息队列， 直接处理收到的数据，并返回一个response对象，如果不适合返回，则返回null。
	 */
	public UDPData getFindRecvData(UDPData recvData, NetType type) {

		// 应该返回一个response
		UDPData response = null;

		// Same classification as the control path, but the ACK is parsed and returned to the
		// caller instead of being queued.
		SmartDeviceBean.SmartDeviceType productType = mCmds.getRecvDataType((byte[]) recvData.mRecvData);
		if (productType == null) {
			return null;
		}
		// 选择处理类型
		switch (productType) {
		// PLUG has no case here, so a plug reply returns null from this method, while
		// dealFindRecvData does handle plugs.
		case PLUG86:
			response = mPlug86Cmds.analysisBroadcastFindACK((byte[]) recvData.mRecvData);
			break;
		case DETECTOR:
			response = mDetectorCmds.analysisBroadcastFindACK((byte[]) recvData.mRecvData);
			break;
		case AIR:
			response = mAirCmds.analysisBroadcastFindACK((byte[]) recvData.mRecvData);
			break;
		case O2:
			response = mO2Cmds.analysisBroadcastFindACK((byte[]) recvData.mRecvData);
			break;
		case WARM:
			response = mWarmCmds.analysisBroadcastFindACK((byte[]) recvData.mRecvData);
			break;
		case WALLSWITCH:
			response = mWallSwitchCmds.analysisBroadcastFindACK((byte[]) recvData.mRecvData);
			break;
		default:
			break;
		}

		// Null when the type is unknown or the builder rejected the ACK.
		return response;
	}

	/*
	 * 查找命令收包的socket不经过消息队列， 直接处理收到的数据，不返回响应。如果找到设备，则添加到数据库。
	 */
	public void dealFindRecvData(UDPData recvData, NetType type) {
		// Runs on the handler thread for each find reply that reaches mMessageHandler.
		SmartDeviceBean.SmartDeviceType productType = mCmds.getRecvDataType((byte[]) recvData.mRecvData);
		UDPData data = null;
		if (productType == null) {
			return;
		}
		// 选择处理类型
		switch (productType) {
		case PLUG:
			data = mPlugCmds.analysisBroadcastFindACK((byte[]) recvData.mRecvData);
			break;
		case PLUG86:
			data = mPlug86Cmds.analysisBroadcastFindACK((byte[]) recvData.mRecvData);
			break;
		case DETECTOR:
			data = mDetectorCmds.analysisBroadcastFindACK((byte[]) recvData.mRecvData);
			break;
		case AIR:
			data = mAirCmds.analysisBroadcastFindACK((byte[]) recvData.mRecvData);
			break;
		case O2:
			data = mO2Cmds.analysisBroadcastFindACK((byte[]) recvData.mRecvData);
			break;
		case WARM:
			data = mWarmCmds.analysisBroadcastFindACK((byte[]) recvData.mRecvData);
			break;
		case WALLSWITCH:
			data = mWallSwitchCmds.analysisBroadcastFindACK((byte[]) recvData.mRecvData);
			break;
		default:
			break;
		}
		// 如果找到
		if (data != null) {
			// The builder places the discovered device in mSmartDevice; its MAC is the database
			// key.
			SmartDeviceBean newbean = data.mSmartDevice;
			// 如果数据库不存在，则动态扩充设备列表
			SmartDeviceBean bean = mDBSmartDeviceUtils.querySmartDevice(newbean.getSmartdevice_mac());
			// A device already in the database is left untouched, so its saved name and other
			// fields are not overwritten by the broadcast.
			if (bean == null) {
				// New devices get a fixed placeholder name before insertion so the list has
				// something to show.
				newbean.setSmartdevice_name("新添加设备");
				MyRecord.RecordDebug("Find a new device, add to DB. Name:" + newbean.getSmartdevice_name(), this);
				mDBSmartDeviceUtils.insertSmartDevice(newbean);
				// 通知为新设备
				if (mContextHandler != null) {
					// The UI is told only about inserts, never about devices found again.
					mContextHandler.sendEmptyMessage(FIND_NEW_DEVICE_MSG);
				}
			} else {
				MyRecord.RecordDebug("Find a plug, exist.", this);
			}
		}
	}

	/**
	 * Can be called at any time; the handler is read only after a device has been inserted.
	 */
	public void setContextHandler(Handler handler) {
		mContextHandler = handler;
	}

	/*
	 * 关闭所有socket
	 */
	public void close() {
		// The null checks let close run before init, or run twice, without failing on sockets that
		// were never created.
		if (mUdpGlobalSocket != null) {
			mUdpGlobalSocket.close();
		}

		if (mUdpLocalSocket != null) {
			mUdpLocalSocket.close();
		}

		// The thread pool and the receive queue are not touched here; only the three sockets are
		// closed.
		if (mFindUDPSocket != null) {
			mFindUDPSocket.close();
		}
	}
}
