package com.aldaza.tech.midi.smart.net;

import android.os.Handler;

/**
 * 检查udp Ack返回包的线程
 */
class CheckThread extends Thread {
    /**
     * With the 300 ms pause between checks, check 100 comes after about 30 s and check 200 after
     * about 60 s. The packet is resent at both of those checks.
     */
    private final int RESEND_TIMES = 100;//第一次重发时的检查次数
    private final int MAX_CHECK_TIMES = 300;//最大检查次数，超过后仍没有收到ack包则判断为超时
    private final int CHECK_TIME = 300;//检查ack返回包的间隔(毫秒)
    /**
     * The Handler binds to the looper of the thread that constructs this object, so all callbacks
     * run on that thread. That thread must have a looper.
     */
    private Handler handler = new Handler();
    private CtrlUDPSocket mUdpSocket;
    UDPData mRecvData = null;
    private UDPData mSendPacket;

    public CheckThread(CtrlUDPSocket socket, UDPData sendData) {
        mUdpSocket = socket;
        this.mSendPacket = sendData;
    }

    @Override
    public void run() {
        int time = 0;
        // 300 checks at 300 ms each, with the two resends, last about 90 s before the timeout callback is posted.
        while (time < MAX_CHECK_TIMES) {
            time++;
            /**检查Ack对应包是否存在*/
            mRecvData = SystemCenter.mNetDataRecvQueue.findEqualCmdType(mSendPacket);
            /**如果不存在，继续去队列找*/
            if (mRecvData == null) {
                /**如果第一次发送没有成功，稍后重发*/
                if (time == RESEND_TIMES || time == RESEND_TIMES * 2) {
                    mUdpSocket.sendCmdDynamicIp(mSendPacket);
                }
                try {
                    Thread.sleep(CHECK_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                /**如果存在，则说明接受到数据，并通知监听者(里面的内容还不知道是否正确)*/
                SystemCenter.mNetDataRecvQueue.removeAllSameCmdType(mSendPacket);
                break;
            }
        }
        if (mRecvData != null) {
            /**调用到应用层，判断Ack中的内容是否我们需要知道的内容(回调)*/
            if (mRecvData.mFunId == 0x19 || mRecvData.mFunId == 0x19) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSendPacket.mNetCallBack.onAckError((byte) mRecvData.mFunId);
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSendPacket.mNetCallBack.onOk((byte[])mRecvData.mRecvData);
                    }
                });
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mSendPacket.mNetCallBack.onTimeout();
                }
            });
        }
    }
}
