/*
 * Sends a packet built by MethodUtils.getLODPack from a fid over a shared BT_Socket on a
 * background thread, bounded by a 4-second Timer. startSend arms the timer before it starts the
 * thread. The thread writes the packet and then disarms the timer; if the timer fires first,
 * onTimeOut stops both and closes the socket. The timer and thread fields are touched by the
 * caller, the sender thread and the timer thread.
 */
package com.talvelio.api.lling.bluetooth.v2;

import com.talvelio.api.lling.utils.L;
import com.talvelio.api.lling.utils.MethodUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述： 向门禁设备发送开门指令类
 */
public class BT_CmdSender {
    public static final int SEND_SUCCESS = 0;
    public static final int SEND_FAILED = 1;

    /**
     * 4000 ms from startSendTimer until onTimeOut runs on the timer thread.
     */
    private static final int TIMEOUT = 1000 * 4;
    private BT_Socket m_btSocket = null;
    private Timer sendTimer = null;
    private SendTimer sendTask = null;
    private CmdSender_Thread m_CmdSenderThread = null;

    /**
     * 构造
     *
     * @param bt_Socket
     *            蓝牙SOCKET访问类实例
     */
    public BT_CmdSender(BT_Socket bt_Socket) {
        m_btSocket = bt_Socket;
    }

    /**
     * 开始发送命令
     */
    public void startSend(String fid) {
        // The timer is armed first, so a send that has not returned within 4 seconds still
        // triggers onTimeOut.
        startSendTimer();
        startCmdSendThread(fid);
    }

    /**
     * 停止发送命令
     */
    public void stopSend() {
        stopSendTimer();
        stopCmdSenderThread();
    }

    /**
     * 发送命令超时定时器事件处理<br>
     * 当设定的时间到到时，会触发此处理<br>
     * 触发后，进行结束定时线程，结束命令发送线程，并关闭所有蓝牙相关连接<br>
     */
    public void onTimeOut() {
        L.e("发送命令超时处理...");
        stopSendTimer();
        stopCmdSenderThread();

        // Runs on the timer thread, so stopSendTimer has just cancelled the Timer executing this
        // task; Timer allows that, and the current run still completes.
        m_btSocket.closeSocket();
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

        if (m_btSocket != null) {
            byte[] data = MethodUtils.getLODPack(fid);
            isSendSucc = m_btSocket.writeData(data);
        }
        // Disarms the timeout whether the write succeeded or not, and also when there is no
        // socket, so onTimeOut fires only if this line isn't reached within 4 seconds.
        stopSendTimer();

        return isSendSucc;
    }

    /**
     * 开始发送命令超时定时器
     */
    public void startSendTimer() {
        stopSendTimer();
        L.d("开始发送命令定时处理线程");
        sendTimer = new Timer("TIMER_BLUETOOTH_2_SEND");
        sendTask = new SendTimer(this);
        sendTimer.schedule(sendTask, TIMEOUT);
    }

    /**
     * 结束发送命令超时定时器
     */
    public synchronized void stopSendTimer() {
        if (sendTimer != null) {
            L.d("结束发送命令定时处理线程");
            // synchronized so the sender thread (through doSendCmd) and the timer thread (through
            // onTimeOut) cannot both pass the null check and then dereference fields the other has
            // cleared.
            sendTimer.purge();
            sendTimer.cancel();// 退出计时器
            sendTimer = null;
            sendTask.cancel();
            sendTask = null;
        }
    }

    /**
     * 开始发送命令线程
     */
    public void startCmdSendThread(String fid) {
        // A thread starts unless one is still sending. The field is cleared only by
        // stopCmdSenderThread, so a finished thread is replaced by a new one.
        if (m_CmdSenderThread == null || !m_CmdSenderThread.isAlive()) {
            L.d("开始发送命令线程");
            m_CmdSenderThread = new CmdSender_Thread(this, fid);
            m_CmdSenderThread.start();
        }
    }

    /**
     * 结束发送命令线程
     */
    public void stopCmdSenderThread() {
        if (m_CmdSenderThread != null) {
            L.d("结束发送命令线程");
            // Only requests interruption and drops the reference; the thread is not joined, so it
            // may still be running when this returns.
            m_CmdSenderThread.interrupt();
            m_CmdSenderThread = null;
        }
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
            m_Sender.onTimeOut();
        }
    }

    /**
     * 定义命令发送类
     */
    class CmdSender_Thread extends Thread {
        private BT_CmdSender m_Sender = null;
        private String fid = null;

        /**
         * 构造
         *
         * @param sender
         */
        public CmdSender_Thread(BT_CmdSender sender, String fid) {
            m_Sender = sender;
            this.fid = fid;
        }

        @Override
        public void run() {
            // Exceptions are swallowed and the boolean result is not passed on, so the outcome
            // shows only through the timer being stopped or firing.
            try {
                m_Sender.doSendCmd(fid);
            } catch (Exception ex) {

            }
        }
    }
}
