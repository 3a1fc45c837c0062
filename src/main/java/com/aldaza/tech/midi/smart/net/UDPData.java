/*
 * Holds one UDP request and its reply: addresses, function id, untyped send and receive payloads,
 * the callback, and the target device or switch node.
 */
package com.aldaza.tech.midi.smart.net;

import cn.l15.smart_home_library.db.SmartDeviceBean;
import cn.l15.smart_home_library.db.WallSwitchNodeBean;

public class UDPData {
	public String mSrcIp; // 源ip
	public String mDstIp; // 目的ip
	public int mFunId; // 功能id
	public Object mSendData; // 发送的数据
	public Object mRecvData; // 返回数据
	public NetCallBack mNetCallBack; // 网络请求接口
	public SmartDeviceBean mSmartDevice; // 智能家居对象
	public WallSwitchNodeBean mSwitchNodeBean; // 智能开关对象
}
