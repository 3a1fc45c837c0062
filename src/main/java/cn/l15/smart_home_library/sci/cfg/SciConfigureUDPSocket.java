/*
 * Broadcasts Wi-Fi configuration packets over UDP to the phone's subnet and waits for a device to
 * acknowledge them. startCfg or startCfg2 builds the packet list through SciConfigCmd and raises
 * the shared stop flag so any loops from an earlier run exit. A helper thread then joins those
 * loops, clears the flag, records the start time and launches one send thread and one receive
 * thread. Both threads share the static socket, the packet list and the volatile flag. The receive
 * loop ends the run by setting the flag, either after a parsed acknowledgement (onOk) or once the
 * deadline passes (onTimeOut), and the send loop then stops too.
 */
package cn.l15.smart_home_library.sci.cfg;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;

public class SciConfigureUDPSocket {
    private final int BUFFER_SIZE = 40000;                // 定义缓冲区大小
    private final int LOCAL_PROT = 6820;                // 定义UDP接收端口
    /**
     * Pause between full passes over the packet list, passed straight to Thread.sleep.
     */
    private final int CFG_TICK_TIME = 2;                // ms

    private SciCfgCallBack mCfgCallBack;

    private DatagramPacket mCfgBrocastPacket;

    /**
     * Static, so one socket is shared by every instance of this class and by both worker threads.
     */
    private static DatagramSocket mSocket;
    private Thread mBrocastSendTrhead;
    private Thread mBrocastRecvThread;

    /**
     * True means both loops must exit; volatile because the caller, the start helper and both
     * loops read and write it from different threads.
     */
    private volatile boolean mStopedFlag;
    /**
     * Receive timeout in ms, so a blocked receive wakes at least every five seconds to recheck the
     * flag and the overall deadline.
     */
    private final int READTIMEOUT = 5 * 1000;
    private byte[] mReceiveDataBuf;

    /**
     * Wall-clock time taken just before the loops start; the receive loop measures elapsed time
     * against mOutTime from here.
     */
    private long mStartTime;

    public static class Module {
        public String ip;
        public String mac;
    }

    public interface SciCfgCallBack {
        void onOk(Module module);

        void onFail();

        void onTimeOut();
    }

    /**
     * The broadcast address is computed once, from the Wi-Fi connection at construction time, and
     * changes later only through setIp.
     */
    public SciConfigureUDPSocket(Context context) {
        mContext = context;
        mBroadcastIp = getPhoneBroadcastIp();
        initSocket();
    }

    private void initSocket() {
        mReceiveDataBuf = new byte[BUFFER_SIZE];
        mCfgBrocastPacket = null;
        try {
            // Bound to the same port that packets are sent to, so this socket also receives its
            // own broadcasts. If creation fails, mSocket keeps its previous value, and startCfg
            // reports onFail when it is null or unusable.
            mSocket = new DatagramSocket(LOCAL_PROT);
            mSocket.setBroadcast(true);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Zeroes the shared buffer before each receive, so bytes left from a longer earlier datagram
     * are not kept in it.
     */
    private void clearRecvBuff() {
        for (int i = 0; i < mReceiveDataBuf.length; i++) {
            mReceiveDataBuf[i] = 0x00;
        }
    }

    private String getPhoneIp() {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        int ip = info.getIpAddress();
        String ipText = (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
        return ipText;
    }

    private String getPhoneBroadcastIp() {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        int ip = info.getIpAddress();
        String ipText = (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
        return ipText.substring(0, ipText.lastIndexOf(".", ipText.length()) + 1) + "255";
    }

    /**
     * Holds byte[] payloads from SciConfigCmd; the send loop casts each element back to byte[].
     */
    private ArrayList<Object> mlist = new ArrayList<Object>();

    /**
     * Returns at once; the loops start about two seconds later on background threads, and the
     * callbacks run on those threads rather than on the caller's.
     */
    public void startCfg(String ssid, String ssidPwd, String serverIp,
                         int port, String devicePwd, boolean shared, SciCfgCallBack cfgCallBack) {
        mCfgCallBack = cfgCallBack;
        mlist = mCfgCmds.getConfigCmdsString(ssid, ssidPwd, serverIp, port, devicePwd, shared);

        // Raising the flag first makes running loops fall out at their next check; the old threads
        // are captured so the helper can join them.
        mStopedFlag = true;
        final Thread oldSendThread = mBrocastSendTrhead;
        final Thread oldRecvThread = mBrocastRecvThread;
        if (mBrocastSendTrhead != null) {
        }
        if (mBrocastRecvThread != null) {
        }

        // Runs on its own thread so the two-second sleep and the joins do not block the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Gives loops from an earlier run two seconds, then waits for them to end,
                    // before the flag is cleared again.
                    Thread.sleep(2 * 1000);
                    if (oldSendThread != null) {
                        oldSendThread.join();
                    }
                    if (oldRecvThread != null) {
                        oldRecvThread.join();
                    }
                    // The flag is cleared only after the joins, so an old loop cannot resume; the
                    // start time is taken here so the deadline counts from launch.
                    mStopedFlag = false;
                    mStartTime = Calendar.getInstance().getTimeInMillis();
                    // Reuses the open socket, otherwise re-creates it, e.g. after close(); the
                    // timeout is set again in both cases.
                    if (mSocket != null && !mSocket.isClosed()) {
                        mSocket.setSoTimeout(READTIMEOUT);
                    } else {
                        initSocket();
                        if (mSocket == null) {
                            mCfgCallBack.onFail();
                            return;
                        }
                        mSocket.setSoTimeout(READTIMEOUT);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (SocketException e) {
                    e.printStackTrace();
                    mCfgCallBack.onFail();
                    return;
                }
                // New Thread objects are made on each run, but they wrap the same two shared
                // runnables.
                mBrocastSendTrhead = new Thread(mCfgBrodcastSendRunnable);
                mBrocastRecvThread = new Thread(mCfgBrodcastRecvRunnable);
                mBrocastSendTrhead.start();
                mBrocastRecvThread.start();
            }
        }).start();
    }

    /**
     * Same start sequence as startCfg; only the packet list differs, built by getConfigCmdsString2
     * with the device MAC.
     */
    public void startCfg2(String ssid, String ssidPwd, String serverIp,
                          int port, String devicePwd, byte[] deviceMac, boolean shared, SciCfgCallBack cfgCallBack) {
        mCfgCallBack = cfgCallBack;
        mlist = mCfgCmds.getConfigCmdsString2(ssid, ssidPwd, serverIp, port, devicePwd, deviceMac, shared);


        mStopedFlag = true;
        final Thread oldSendThread = mBrocastSendTrhead;
        final Thread oldRecvThread = mBrocastRecvThread;
        if (mBrocastSendTrhead != null) {
        }
        if (mBrocastRecvThread != null) {
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2 * 1000);
                    if (oldSendThread != null) {
                        oldSendThread.join();
                    }
                    if (oldRecvThread != null) {
                        oldRecvThread.join();
                    }
                    mStopedFlag = false;
                    mStartTime = Calendar.getInstance().getTimeInMillis();
                    if (mSocket != null && !mSocket.isClosed()) {
                        mSocket.setSoTimeout(READTIMEOUT);
                    } else {
                        initSocket();
                        if (mSocket == null) {
                            mCfgCallBack.onFail();
                            return;
                        }
                        mSocket.setSoTimeout(READTIMEOUT);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (SocketException e) {
                    e.printStackTrace();
                    mCfgCallBack.onFail();
                    return;
                }
                mBrocastSendTrhead = new Thread(mCfgBrodcastSendRunnable);
                mBrocastRecvThread = new Thread(mCfgBrodcastRecvRunnable);
                mBrocastSendTrhead.start();
                mBrocastRecvThread.start();
            }
        }).start();
    }

    /**
     * Overall deadline in ms, 60000 by default; only the receive loop checks it.
     */
    private int mOutTime = 1 * 60 * 1000;
    private Runnable mCfgBrodcastSendRunnable = new Runnable() {
        @Override
        public void run() {
            byte[] buff;

            // Each pass sends every packet in list order to the broadcast address on LOCAL_PROT;
            // the flag is checked only between passes, so a pass that has started finishes.
            while (mStopedFlag == false) {
                for (int n = 0; n < mlist.size(); n++) {
                    buff = (byte[]) mlist.get(n);
                    Log.e("发送包:", "" + buff.length);
                    mCfgBrocastPacket = new DatagramPacket(buff, 0, buff.length);
                    mCfgBrocastPacket.setPort(LOCAL_PROT);
                    try {
                        Log.e("发送地址:", mBroadcastIp);
                        // Resolved for every packet, so a setIp call takes effect from the next
                        // packet sent.
                        mCfgBrocastPacket.setAddress(InetAddress.getByName(mBroadcastIp));
                    } catch (UnknownHostException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        if (mCfgBrocastPacket != null) {
                            mSocket.send(mCfgBrocastPacket);
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                try {
                    Thread.sleep(CFG_TICK_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private Runnable mCfgBrodcastRecvRunnable = new Runnable() {
        @Override
        public void run() {
            byte[] res;

            while (mStopedFlag == false) {
                long mcurTime = Calendar.getInstance().getTimeInMillis();
                // Checked only before each receive, which can block for up to READTIMEOUT: with a
                // 60000 ms deadline, a check at 58000 followed by a 5000 ms timeout reports
                // onTimeOut at about 63000.
                if (mcurTime - mStartTime >= mOutTime) {
                    mCfgCallBack.onTimeOut();
                    // Setting the flag here also ends the send loop.
                    mStopedFlag = true;
                    break;
                }
                clearRecvBuff();
                DatagramPacket receivePacket = new DatagramPacket(mReceiveDataBuf, mReceiveDataBuf.length);
                String moduleIp;
                try {
                    mSocket.receive(receivePacket);
                    moduleIp = receivePacket.getAddress().getHostAddress();
                    // ignore our own broadcasts
                    if (moduleIp.equals(getPhoneIp())) {
                        continue;
                    }
                } catch (IOException e) {
                    // A receive timeout is an IOException, so it just loops back to the deadline
                    // check.
                    continue;
                }

                // Copies exactly the received length out of the shared buffer, so the parser gets
                // an array sized to the datagram.
                res = new byte[receivePacket.getLength()];
                if (res.length == 0) {
                    continue;
                }

                for (int i = 0; i < receivePacket.getLength(); i++) {
                    res[i] = receivePacket.getData()[i];
                }

                // A non-null Module means the reply was recognised as an acknowledgement; the
                // sender's address then overwrites its ip field.
                Module m = mCfgCmds.analysisCfgSSACK(res);
                if (m != null) {
                    m.ip = moduleIp;
                    mCfgCallBack.onOk(m);
                    mStopedFlag = true;
                    break;
                }
            }
        }
    };

    private String mBroadcastIp;
    private Context mContext;
    private SciConfigCmd mCfgCmds = new SciConfigCmd();

    /**
     * Overrides the target address; the send loop reads it again for each packet.
     */
    public void setIp(String ip) {
        mBroadcastIp = ip;
    }

    /**
     * Value in ms; the receive loop reads it at each check, so a change during a run applies to
     * that run.
     */
    public void setOutTime(int outtime) {
        mOutTime = outtime;
    }

    /**
     * Only raises the flag; no callback fires, and the receiver may take up to READTIMEOUT to
     * notice.
     */
    public void stop() {
        mStopedFlag = true;
    }

    /**
     * Closes the shared static socket; the next start sees it closed and creates a new one.
     */
    public void close() {
        mSocket.close();
    }
}
