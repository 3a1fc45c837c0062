/*
 * Finds devices by broadcast on a socket bound to port 6830 with broadcast enabled. startFind
 * wraps the given payload in a packet aimed at port 6830 and starts two threads: a sender that
 * every 60 s, while not paused and while Wi-Fi is connected, refreshes the phone's broadcast
 * address and sends the packet, and a receiver that forwards each non-empty datagram not sent by
 * the phone to the Handler as a find message. stopFind and restart pause and resume only the
 * sending; close ends both threads and closes the socket.
 */
package com.aldaza.tech.midi.smart.net;

import android.os.Handler;

import com.aldaza.tech.midi.smart.app.MessageManager;
import com.aldaza.tech.midi.smart.utils.MyPhone;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.PhoneNetManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;

/**
 * UDP查找模块，并行查找所有类型设备
 */
public class FindUDPSocket {
    private final int BUFFER_SIZE = 1024;
    /**
     * Used both as the bound local port and as the destination port of the find packet.
     */
    private final int LOCAL_PROT = 6830;//查找所有正常工作的设备
    private final int FIND_TICK_TIME = 60 * 1000;//每60s发送一次查找包
    private String mFindDeviceIp;
    private byte[] mReceiveDataBuf;
    private InetAddress mGroupAddress;
    private DatagramPacket mFindBrocastPacket;
    private DatagramSocket mSocket;
    /**
     * Only the sender reads this; the receiver keeps running while it is true.
     */
    private volatile boolean mStopFlag;//为true时暂停发送广播
    private volatile boolean mCloseFlag;
    private Handler mHanlder;
    private Thread mFindBrocastSendTrhead;
    private Thread mBrocastRecvThread;

    /**发送广播线程*/
    private Runnable mFindBrodcastSendRunnable = new Runnable() {
        @Override
        public void run() {
            while (!mCloseFlag) {
                /**如果wifi没有连接则不发送广播*/
                if (!mStopFlag && PhoneNetManager.getInstance().isWifiConnected()) {
                    // The broadcast address is looked up again before every send, so the packet
                    // follows the current network.
                    updateIp();
                    try {
                        // mGroupAddress stays null until a broadcast address has resolved, and
                        // until then nothing is sent.
                        if (mFindBrocastPacket != null && mGroupAddress != null) {
                            mSocket.send(mFindBrocastPacket);
                            MyRecord.RecordDebug("Find send data!" +
                                    Arrays.toString(mFindBrocastPacket.getData()),this);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(FIND_TICK_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            closeSocket();
            MyRecord.RecordDebug("Find send thread over!",this);
        }
    };

    /**接收广播线程*/
    private Runnable mFindBrodcastRecvRunnable = new Runnable() {
        @Override
        public void run() {
            while (!mCloseFlag) {
                /**接收数据时会阻塞*/
                byte[] recvData = receiveData();
                if (recvData != null) {
                    UDPData udp = new UDPData();
                    udp.mRecvData = recvData;
                    udp.mSrcIp = mFindDeviceIp;
                    MyRecord.RecordError("UDP 6830 recv:"+Arrays.toString(recvData),this);
                    MessageManager.sendMessage(mHanlder, MessageManager.MessageType.FIND_SOCKET_RECV_DATA_MSG, udp);
                }

            }
            closeSocket();
            MyRecord.RecordDebug("Find recveive thread over!",this);
        }
    };

    public FindUDPSocket(Handler handler) {
        mHanlder = handler;
        mReceiveDataBuf = new byte[BUFFER_SIZE];
        mGroupAddress = null;
        mFindBrocastPacket = null;
        /**建立socket*/
        try {
            /**设置自己的绑定端口*/
            mSocket = new DatagramSocket(LOCAL_PROT);
            /**设置可发广播*/
            mSocket.setBroadcast(true);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public void startFind(final UDPData data) {
        MyRecord.RecordDebug("开始查找线程",this);
        mStopFlag = false;
        if (mSocket == null) {
            MyRecord.RecordError("Find socket not created UDP 6830",this);
            return;
        }
        // Each call starts a new pair of sender and receiver threads from this helper thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte buff[] = (byte[]) data.mSendData;
                // The packet has no address yet; updateIp sets it before each send.
                mFindBrocastPacket = new DatagramPacket(buff, 0, buff.length);
                /**插座接受数据端口*/
                mFindBrocastPacket.setPort(LOCAL_PROT);
                mFindBrocastSendTrhead = new Thread(mFindBrodcastSendRunnable);
                mBrocastRecvThread = new Thread(mFindBrodcastRecvRunnable);
                mFindBrocastSendTrhead.start();
                mBrocastRecvThread.start();
            }
        }).start();
    }

    public void restart() {
        MyRecord.RecordDebug("重新开始查找线程",this);
        mStopFlag = false;
    }

    public void stopFind() {
        MyRecord.RecordDebug("重新开始查找线程",this);
        mStopFlag = true;
    }

    //设置广播地址
    private void updateIp() {
        try {
            String broadcastip = MyPhone.getPhoneBroadcastIP();
            mGroupAddress = InetAddress.getByName(broadcastip);
            mFindBrocastPacket.setAddress(mGroupAddress);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private byte[] receiveData() {
        // All datagrams share the 1024-byte buffer; the copy below takes only getLength bytes, so
        // a 20-byte reply yields 20 bytes.
        DatagramPacket receivePacket = new DatagramPacket(mReceiveDataBuf, mReceiveDataBuf.length);
        try {
            mSocket.receive(receivePacket);
            mFindDeviceIp = receivePacket.getAddress().getHostAddress();
            if (mFindDeviceIp.equals(MyPhone.getPhoneIP())) {
                return null;
            }
        } catch (IOException e) {
            MyRecord.RecordError("Find socket receive data exception UDP 6830",this);
            return null;
        }
        byte[] res = new byte[receivePacket.getLength()];
        // A zero-length datagram yields null, so the receiver forwards nothing for it.
        if (res.length == 0) {
            res = null;
        } else {
            for (int i = 0; i < receivePacket.getLength(); i++) {
                res[i] = receivePacket.getData()[i];
            }
        }
        return res;
    }

    /**
     * Closing here unblocks the receiver at once; the sender only ends after its current sleep of
     * up to 60 s.
     */
    public void close() {
        mCloseFlag = true;
        closeSocket();
    }

    public void setMessageHandler(Handler handler) {
        mHanlder = handler;
    }

    private synchronized void closeSocket() {
        if (mSocket != null) {
            mSocket.close();
        }
    }
}
