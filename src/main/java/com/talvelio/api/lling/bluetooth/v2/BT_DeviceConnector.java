/*
 * Connects to one Bluetooth device, sends it a packet built from the device's fid, checks the
 * reply and reports the outcome to an OpenDoorStateListener. startConnect runs the whole exchange
 * on a DeviceConnect_Thread: connect through BT_Socket, notify onConnectting, write, read, then
 * report success or failure and close the socket. A ConnectTimeout_Thread, started by
 * startTimerThread, sleeps 6 seconds and then tears down and reports failure unless it is
 * interrupted first. The lower half holds Timer-based send helpers that mirror BT_CmdSender but
 * use this connector's socket.
 */
package com.talvelio.api.lling.bluetooth.v2;

import android.bluetooth.BluetoothDevice;

import com.talvelio.api.lling.OpenDoorStateListener;
import com.talvelio.api.lling.utils.Constants;
import com.talvelio.api.lling.utils.L;
import com.talvelio.api.lling.utils.MethodUtils;
import com.ralrelia.lling.model.LLingDevice;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述： 指定蓝牙设备连接器类<br>
 */
public class BT_DeviceConnector {

    /**
     * Sleep length of ConnectTimeout_Thread, 6000 ms; it is a Long and unboxes into Thread.sleep.
     */
    private static final Long TIMEOUT = 6000L;

    public static final int CONNECT_SUCCESS = 0;
    public static final int CONNECT_FAILED = 1;
    private BluetoothDevice m_Device = null;
    private BT_Socket m_btSocket = null;
    private ConnectTimeout_Thread m_timeout_Thread = null;
    private DeviceConnect_Thread m_devConnectThread = null;
    private OpenDoorStateListener openDoorstateListener = null;
    private LLingDevice lLingDevice = null;

    /**
     * 构造
     *
     * @param btDevice
     *            蓝牙设备实例
     */
    public BT_DeviceConnector(LLingDevice lLingDevice, BluetoothDevice btDevice,
            OpenDoorStateListener openDoorstateListener) {
        this.lLingDevice = lLingDevice;
        m_Device = btDevice;
        m_btSocket = new BT_Socket(m_Device);
        this.openDoorstateListener = openDoorstateListener;
    }

    /**
     * 开始连接
     */
    public void startConnect() {
        L.e("BT_DeviceConnector.startConnect");
        startConnectThread(lLingDevice.getFid());
    }

    /**
     * 停止连接
     */
    public void stopConnect() {
        stopTimerThread();
        stopConnectThread();
    }

    /**
     * 超时处理
     *
     * 超时定时器处理<br>
     * 当预定的时间到达后，会触发此函数<br>
     * 函数会结束连接定时器，结束连接处理线程，与关闭Socket连接
     */
    public void onTimeOut() {
        L.e("蓝牙连接超时处理...");

        // stopConnect also interrupts the timeout thread running this method; since its sleep is
        // already over, this only sets its interrupt flag.
        stopConnect();
        m_btSocket.closeSocket();
        // Code 4 is the value that every failure path in this class reports.
        onFaild(4, lLingDevice.getKey(), "连接失败!");
    }

    /**
     * 连接指定蓝牙设备<br>
     * 连接结束后，去掉监听超时定时器
     *
     * @return 连接结果<br>
     *         ture: 成功<br>
     *         false: 失败<br>
     */
    public Boolean doConnectDevice() {
        Boolean ret = false;
        // If getClientSocket returns false, no connect is attempted and the result is false.
        if (m_btSocket.getClientSocket()) {
            ret = m_btSocket.tryConnectSocket();
        }

        // Cancels the pending timeout whether the connect succeeded or failed, so onTimeOut cannot
        // fire after an attempt has finished.
        stopTimerThread();
        return ret;
    }

    /**
     * 开始监听连接超时定时线程
     */
    public void startTimerThread() {
        // stopTimerThread clears the field, so the null check below always passes and a fresh
        // thread replaces any running one; startConnectThread follows the same pattern.
        stopTimerThread();

        if (m_timeout_Thread == null) {
            L.e("开始定时处理线程");
            m_timeout_Thread = new ConnectTimeout_Thread(this);
            m_timeout_Thread.start();
        }
    }

    /**
     * 结束监听连接超时定时线程
     */
    public void stopTimerThread() {
        if (m_timeout_Thread != null) {
            L.e("结束定时处理线程");
            m_timeout_Thread.interrupt();
            m_timeout_Thread = null;
        }
    }

    /**
     * 开始连接蓝牙设备线程
     */
    public void startConnectThread(String fid) {
        stopConnectThread();
        if (m_devConnectThread == null) {
            L.e("开始蓝牙设备连接线程");
            m_devConnectThread = new DeviceConnect_Thread(this, fid);
            m_devConnectThread.start();
        }
    }

    /**
     * 结束连接蓝牙设备线程
     */
    public void stopConnectThread() {
        if (m_devConnectThread != null) {
            L.e("结束蓝牙设备连接线程");
            m_devConnectThread.interrupt();
            m_devConnectThread = null;
        }
    }

    /**
     * 实现连接蓝牙超时处理线程类
     */
    class ConnectTimeout_Thread extends Thread {
        private BT_DeviceConnector m_connector = null;

        /**
         * 连接器
         *
         * @param connector
         *            连接器
         */
        public ConnectTimeout_Thread(BT_DeviceConnector connector) {
            m_connector = connector;
        }

        @Override
        public void run() {
            try {
                // An interrupt during this sleep throws InterruptedException and skips onTimeOut;
                // this is how stopTimerThread cancels the timeout.
                Thread.sleep(TIMEOUT);
                m_connector.onTimeOut();
            } catch (InterruptedException ex) {

            }
        }
    }

    private Timer sendTimer = null;
    private SendTimer sendTask = null;
    private BT_CmdSender.CmdSender_Thread m_CmdSenderThread = null;

    /**
     * 开始发送命令超时定时器
     */
    public void startSendTimer() {
        stopSendTimer();
        L.e("开始发送命令定时处理线程");
        // Only creates the Timer; nothing is scheduled on it here, so sendTask may still be null
        // when stopSendTimer runs, hence its extra null check.
        sendTimer = new Timer("TIMER_BLUETOOTH_2_SEND");
    }

    /**
     * 结束发送命令超时定时器
     */
    public void stopSendTimer() {
        if (sendTimer != null) {
            L.e("结束发送命令定时处理线程");
            sendTimer.purge();
            sendTimer.cancel();// 退出计时器
            sendTimer = null;
            if (sendTask != null) {
                sendTask.cancel();
                sendTask = null;
            }
        }
    }

    /**
     * 发送开门命令
     *
     * @return 布尔值<br>
     *         Ture：成功<br>
     *         False：失败<br>
     */
    public boolean doSendCmd(String fid) {
        boolean isSendSucc = false;

        // Unlike BT_CmdSender.doSendCmd, this stops no timer; it only writes the packet and
        // returns writeData's result.
        if (m_btSocket != null) {
            byte[] data = MethodUtils.getLODPack(fid);
            isSendSucc = m_btSocket.writeData(data);
        }
        return isSendSucc;
    }

    /**
     * 定义指令发送超时Timer类
     */
    class SendTimer extends TimerTask {
        private BT_CmdSender m_Sender = null;

        /**
         * 构造
         *
         * @param sender
         *            指令发送器
         */
        public SendTimer(BT_CmdSender sender) {
            m_Sender = sender;
        }

        @Override
        public void run() {
            // First stops the given sender's timer and thread and closes that sender's socket,
            // then stops this connector's Timer and closes this connector's socket.
            m_Sender.onTimeOut();
            stopSendTimer();
            m_btSocket.closeSocket();
        }
    }

    /**
     * 定义存在门禁设备后台连接线程类
     */
    class DeviceConnect_Thread extends Thread {
        private BT_DeviceConnector m_connector = null;
        private String fid;

        /**
         * 连接器
         *
         * @param connector
         *            连接器
         */
        public DeviceConnect_Thread(BT_DeviceConnector connector,
                                    String fid) {
            m_connector = connector;
            this.fid = fid;
        }

        @Override
        public void run() {
            try {
                // The connect runs synchronously on this thread; doConnectDevice also cancels the
                // timeout thread.
                boolean isConn = m_connector.doConnectDevice();
                int nResult = CONNECT_FAILED;
                // 连接指定蓝牙设备
                if (!isConn) {
                    onFaild(4, lLingDevice.getKey(), "连接失败!");
                    return;
                }
                openDoorstateListener.onConnectting(lLingDevice.getKey(), "", Constants.OPENDOOR_TYPE_BLUETOOTH);

                byte[] data = MethodUtils.getLODPack(fid);
                // Logs each packet byte as a signed value, e.g. 0xFF prints as -1.
                for (byte b : data) {
                    L.e("data.b=" + b);
                }
                boolean isSend = m_btSocket.writeData(data);
                if (isSend) {
                    // 解析返回数据
                    byte[] result = m_btSocket.readResult();
                    if (MethodUtils.isOpenSuccess(lLingDevice.getSNCode(), MethodUtils.filterWXPackage(result))) {
                        openDoorstateListener.onOpenSuccess(lLingDevice.getKey(), "", Constants.OPENDOOR_TYPE_BLUETOOTH);
                    } else {
                        onFaild(4, lLingDevice.getKey(), "连接失败!");
                    }
                } else {
                    onFaild(4, lLingDevice.getKey(), "连接失败!");
                }
                // The socket is closed after a completed exchange, whether or not the reply
                // matched.
                m_btSocket.closeSocket();

            } catch (Exception ex) {
                // Any exception during the exchange closes the socket and reports the same failure
                // as the other paths.
                m_btSocket.closeSocket();
                onFaild(4, lLingDevice.getKey(), "连接失败!");
            }
        }
    }

    /**
     * 开门失败
     *
     * @param errCode
     *            错误码
     */
    private void onFaild(int errCode, String deviceKey, String desc) {
        // With no listener, the failure is silently dropped; the fourth argument is always an
        // empty string.
        if (openDoorstateListener != null) {
            openDoorstateListener.onOpenFaild(errCode, Constants.OPENDOOR_TYPE_BLUETOOTH, deviceKey, "", desc);
        }
    }
}
