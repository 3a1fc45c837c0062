/*
 * Runs one UDP control channel: the constructor binds a socket to the given port and starts a send
 * thread and a receive thread that share it. Callers queue UDPData. The send thread takes one item
 * per 300 ms, points the socket at the item's IP (or the phone's broadcast address when none is
 * set) and sends it, picking the port by device type in GLOBAL mode. The receive thread passes
 * each datagram not sent by the phone to the parent Handler as a message chosen by net type. The
 * volatile mOverFlag stops both loops, and the send thread closes the socket on exit.
 */
package com.aldaza.tech.midi.smart.net;

import android.os.Handler;

import com.aldaza.tech.midi.smart.app.MessageManager;
import com.aldaza.tech.midi.smart.utils.MyPhone;
import com.aldaza.tech.midi.smart.utils.MyRecord;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 控制模块，UDP通信及处理线程
 * 控制包发送 + 接受缓存
 */
public class CtrlUDPSocket {
    /**
     * Datagrams longer than this are cut to 2048 bytes by DatagramSocket.receive.
     */
    private final int RECV_BUFFER_SIZE = 2048;//接受数据缓存
    /**
     * Used as the receive timeout: with no datagram for 30 s, receive throws, the warning is
     * logged and the loop receives again.
     */
    private final int TIMEOUT = 30000;//控制包连接超时时间
    /**
     * The send thread sleeps this long after every pass, so at most one queued packet leaves per
     * 300 ms.
     */
    private final int SEND_INTERVAL_TIME = 300;
    private String mFindDeviceIp;
    private InetAddress mDeviceAddress;//ip地址
    private Queue<UDPData> mSendQueue;
    private DatagramPacket mSendPacket;
    private DatagramSocket mSocket;
    private Thread mSendThread;
    private Thread mRecvThread;
    private SystemCenter.NetType mNetType;
    /**
     * Set by close() or by a failed send and read by both threads, hence volatile.
     */
    private volatile boolean mOverFlag;
    /**
     * Both the local bind port and, outside GLOBAL mode, the destination port.
     */
    private int mPort;
    private byte[] mReceiveDataBuf;
    private Handler mParentMsgHandler;

    /**为socket发包新开一个线程，逐个发送队列中的数据*/
    private Runnable mSendRunnableFunc = new Runnable() {
        @Override
        public void run() {
            while (!mOverFlag) {
                if (!sendQueueIsEmpty()) {
                    UDPData senddata = mSendQueue.poll();
                    /**根据目标IP设置发送地址*/
                    updateAddress(senddata.mDstIp);
                    System.out.println("执行发送线程");
                    // A failed send reports the packet to the parent handler, drops everything
                    // still queued and stops both threads; the socket is closed after the loop.
                    if(!send(senddata)){
                        MyRecord.RecordError("Ctrl UDP send exception.",this);
                        MessageManager.sendMessage(mParentMsgHandler, MessageManager.MessageType.SOCKET_SEND_EXCEPTION_MSG,senddata);
                        mSendQueue.clear();
                        mOverFlag = true;
                        break;
                    }else{
                        MyRecord.RecordDebug("Ctrl socket send ok:"+senddata.mFunId + " <--" + senddata.mSmartDevice.getSmartdevice_name(),this);
                    }
                }
                try {
                    Thread.sleep(SEND_INTERVAL_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Closing here makes a receive blocked in the other thread throw, so that thread
            // rechecks mOverFlag and ends.
            closeSocket();
            MyRecord.RecordDebug("Ctrl socket close send.", this);
        }
    };

    /**为socket开一个新的线程，源源不断的接收*/
    private Runnable mRecvRunnableFunc = new Runnable() {
        @Override
        public void run() {
            while (!mOverFlag) {
                try {
                    /**防止因为socket掉线后不断地socket.receive的情况*/
                    if (mSocket == null) {
                        try {
                            Thread.sleep(300);
                            continue;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                    /**数据空间每次都清空*/
                    clearRecvBuff();
                    // A new packet per pass restores the full buffer length, since receive shrinks
                    // a packet's length to that of the last datagram.
                    DatagramPacket mReceivePacket = new DatagramPacket(mReceiveDataBuf, mReceiveDataBuf.length);
                    mSocket.receive(mReceivePacket);
                    mFindDeviceIp = mReceivePacket.getAddress().getHostAddress();
                    /**过滤掉手机自己发送的数据*/
                    if (!mFindDeviceIp.equals(MyPhone.getPhoneIP())) {
                        UDPData recvData = new UDPData();
                        // Only the received bytes are copied: a 12-byte datagram gives a 12-byte
                        // array whatever the buffer size.
                        byte[] tmp = new byte[mReceivePacket.getLength()];
                        for (int i = 0; i < tmp.length; i++) {
                            tmp[i] = mReceivePacket.getData()[i];
                        }
                        recvData.mRecvData = tmp;
                        recvData.mSrcIp = mFindDeviceIp;
                        /**根据网络类型分发接收到的数据*/
                        switch (mNetType) {
                            case GLOBAL:
                                MyRecord.RecordError("UDP 5050 recv:"+Arrays.toString(tmp),this);
                                MessageManager.sendMessage(mParentMsgHandler, MessageManager.MessageType.GLOBAL_SOCKET_RECV_DATA_MSG, recvData);
                                break;
                            case LOCAL:
                                MyRecord.RecordError("UDP 6810 recv:"+Arrays.toString(tmp),this);
                                /**第6个字节为0x0A时按查找数据处理*/
                                if (tmp.length > 5 && tmp[5] == 0x0A) {
                                    MessageManager.sendMessage(mParentMsgHandler, MessageManager.MessageType.FIND_SOCKET_RECV_DATA_MSG, recvData);
                                } else {
                                    MessageManager.sendMessage(mParentMsgHandler, MessageManager.MessageType.LOCAL_SOCKET_RECV_DATA_MSG, recvData);
                                }
                                break;
                        }
                    }
                } catch (IOException e) {
                    MyRecord.RecordWarning("Ctrl UDP recv exception.",this);
                }
            }
            MyRecord.RecordDebug("Ctrl socket close recv.", this);
        }
    };

    public CtrlUDPSocket(Handler handler, String dstIp, int port, SystemCenter.NetType netType) {
        mParentMsgHandler = handler;
        // With a null or unresolvable dstIp the address stays null until updateAddress sets it
        // before the first send.
        if (dstIp != null) {
            try {
                mDeviceAddress = InetAddress.getByName(dstIp);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        mPort = port;
        mNetType = netType;
        mOverFlag = false;
        mReceiveDataBuf = new byte[RECV_BUFFER_SIZE];
        mSendQueue = new LinkedBlockingQueue<UDPData>();
        try {
            MyRecord.RecordDebug("创建Socket,端口号:" + port,this);
            if (mSocket == null) {
                // The socket is created unbound so address reuse can be enabled before bind,
                // letting another socket bind the same port.
                mSocket = new DatagramSocket(null);
                mSocket.setReuseAddress(true);
                mSocket.bind(new InetSocketAddress(port));
                mSocket.setSoTimeout(TIMEOUT);
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        /**发送线程监听发送队列，逐个发送*/
        mSendThread = new Thread(mSendRunnableFunc);
        // Both threads start here, so the object is sending and receiving as soon as the
        // constructor returns.
        mSendThread.start();        /**接收线程*/
        mRecvThread = new Thread(mRecvRunnableFunc);
        mRecvThread.start();
    }

    /**
     * 加入发送队列
     *
     * @param udpData
     */
    public void sendCmdStaticIp(UDPData udpData) {
        // The queue is a LinkedBlockingQueue with no capacity limit, so callers on other threads
        // can add while the send thread polls.
        mSendQueue.add(udpData);
    }

    /**
     * 加入发送队列
     *
     * @param udpData
     */
    public void sendCmdDynamicIp(UDPData udpData) {
        mSendQueue.add(udpData);
    }

    public void close() {
        // Only sets the flag: the send thread notices it after its current sleep of up to 300 ms,
        // then closes the socket.
        mOverFlag = true;
    }

    public void setMessageHandler(Handler hanlder) {
        mParentMsgHandler = hanlder;
    }

    //设置目标地址，IP未知时使用广播
    private void updateAddress(String deviceIp) {
        try {
            if (deviceIp == null || deviceIp.length() <= 0) {
                String groupIp = MyPhone.getPhoneBroadcastIP();
                MyRecord.RecordInfo("设备IP地址未知:"+groupIp,this);
                mDeviceAddress = InetAddress.getByName(groupIp);
                mSocket.setBroadcast(true);
            } else {
                MyRecord.RecordInfo("插座IP地址已知:"+deviceIp,this);
                mDeviceAddress = InetAddress.getByName(deviceIp);
                mSocket.setBroadcast(false);
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        }

    }

    //发送数据包，返回是否发送成功
    private boolean send(UDPData senddata) {
        boolean result;
        byte data[] = (byte[]) senddata.mSendData;
        if (data == null) {
            result = false;
        } else {
            MyRecord.RecordError("发送数据为:"+Arrays.toString(data), null);
            if (mNetType == SystemCenter.NetType.GLOBAL) {
                switch (senddata.mSmartDevice.getSmartType()) {
                    case PLUG:
                        mSendPacket = new DatagramPacket(data, data.length, mDeviceAddress,
                                5100);
                        break;
                    case DETECTOR:
                        mSendPacket = new DatagramPacket(data, data.length, mDeviceAddress,
                                5099);
                        break;
                    case PLUG86:
                    case ANTIGAME:
                        mSendPacket = new DatagramPacket(data, data.length, mDeviceAddress,
                                5100);
                        break;
                    case AIR:
                        mSendPacket = new DatagramPacket(data, data.length, mDeviceAddress,
                                5099);
                        break;
                    case O2:
                        mSendPacket = new DatagramPacket(data, data.length, mDeviceAddress,
                                5089);
                        break;
                    case WARM:
                        mSendPacket = new DatagramPacket(data, data.length, mDeviceAddress,
                                5108);
                        break;
                    case WALLSWITCH:
                        mSendPacket = new DatagramPacket(data, data.length, mDeviceAddress,
                                5210);
                        break;
                    case CLEANWATER:
                        mSendPacket = new DatagramPacket(data, data.length, mDeviceAddress,
                                5120);
                        break;
                    case CLEANBODY:
                        mSendPacket = new DatagramPacket(data, data.length, mDeviceAddress,
                                5130);
                        break;
                }

            } else {
                mSendPacket = new DatagramPacket(data, data.length, mDeviceAddress, mPort);
            }
            try {
                mSocket.send(mSendPacket);
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**清空数组*/
    private void clearRecvBuff() {
        for (int i = 0; i < mReceiveDataBuf.length; i++) {
            mReceiveDataBuf[i] = 0;
        }
    }

    private boolean sendQueueIsEmpty() {
        return mSendQueue.isEmpty();
    }

    private void closeSocket() {
        mSocket.close();
    }
}
