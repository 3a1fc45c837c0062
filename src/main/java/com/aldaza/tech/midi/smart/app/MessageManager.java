/*
 * Static helpers that post to a handler, putting the enum's ordinal into msg.what.
 */
package com.aldaza.tech.midi.smart.app;

import android.os.Handler;
import android.os.Message;

/**
 * 消息管理：各个socket和列表项通过它向处理器发消息，msg.what为MessageType的序号
 */
public class MessageManager {

	/**
	 * Receivers compare msg.what with ordinals, so reordering constants changes the codes; for
	 * example, SOCKET_SEND_EXCEPTION_MSG is 3.
	 */
	public enum MessageType {
		GLOBAL_SOCKET_RECV_DATA_MSG, LOCAL_SOCKET_RECV_DATA_MSG, FIND_SOCKET_RECV_DATA_MSG,
		SOCKET_SEND_EXCEPTION_MSG, ENABLE_PROGRAM_ITEM_MSG, DELETE_PROGRAM_ITEM_MSG, ENABLE_SETTING_MSG
	}

	public static void sendMessage(Handler handler, MessageType type, Object obj) {
		handler.obtainMessage(type.ordinal(), obj).sendToTarget();
	}

	public static void sendMessageArg1(Handler handler, MessageType type, Object obj, int arg1) {
		// arg2 is always 0.
		handler.obtainMessage(type.ordinal(), arg1, 0, obj).sendToTarget();
	}
}
