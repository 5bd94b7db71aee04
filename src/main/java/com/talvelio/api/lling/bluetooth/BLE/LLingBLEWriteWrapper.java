/*
 * Runs one write exchange per doWrite call on a single Bluetooth device, handing the payload and
 * listener to a new LLingBLEGattCallback and opening the GATT connection on the main thread.
 * release disconnects and closes the most recent connection. When armed, a 10-second connection
 * timeout marks the current callback as timed out and reports STATE_CONN_FAILD to the listener
 * given to the last doWrite.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;

import com.talvelio.api.lling.utils.L;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Each doWrite creates a fresh callback and a new GATT connection to the same device.
 */
@SuppressLint("NewApi")
public class LLingBLEWriteWrapper {

    private BluetoothDevice             btDevice            = null;
    private BluetoothGatt               mBluetoothGatt      = null;
    private LLingBLEGattCallback        mBleGattCallback    = null;
    private Context                     mContext            = null;
    private byte[]                      writeData           = null;
    private OnBLEStateListener          stateListener       = null;
    private Handler uiHandler = null;

    /**
     * Both arguments must be non-null. Otherwise the fields stay null and doWrite fails on
     * btDevice.
     */
    public LLingBLEWriteWrapper(Context mContext, BluetoothDevice btDevice) {
        if(null != mContext && btDevice != null) {
            this.btDevice = btDevice;
            this.mContext = mContext;
            // The handler uses the main looper. Both the connect in doWrite and the timeout report
            // are posted to it, so they run one after the other on one thread.
            uiHandler = new Handler(mContext.getMainLooper());
        }
    }

    /**
     * stateListener and mBleGattCallback are overwritten on each call, so the timeout task always
     * reports to the latest listener and flags the latest callback.
     */
    public void doWrite(final byte[] writeData, final OnBLEStateListener bleStateListener) {
        L.i("doWrite:"+btDevice.getName());
        stateListener = bleStateListener;
        this.writeData = writeData;
        // 每执行一次写，就是一个新的连接
        mBleGattCallback = new LLingBLEGattCallback();
        // 在UI线程中连接蓝牙
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // 为写准备数据和回调
                mBleGattCallback.init(writeData, bleStateListener);
                // autoConnect is false, so this is a single direct attempt. The returned handle is
                // what release later disconnects and closes.
                mBluetoothGatt = btDevice.connectGatt(mContext, false, mBleGattCallback);
            }
        });
        // STATE_CONNECTING is sent immediately on the caller's thread, normally before the posted
        // connect has run.
        if(null != bleStateListener) {
            bleStateListener.onStateChange(btDevice, BLEAdmin.STATE_CONNECTING);
        }
    }

    /**
     * 释放蓝牙资源
     */
    public void release() {
        // Checked again under a class-wide lock, so concurrent calls disconnect and close the
        // connection only once, even across instances.
        if(mBluetoothGatt != null) {
            synchronized (LLingBLEWriteWrapper.class) {
                if(mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
            }
        }
    }

    /**
     * 获取写数据的设备名称
     */
    public String getDeviceName() {
        // Returns null when the constructor got a null argument, because btDevice then stays null.
        // getDeviceAddress behaves the same way.
        if(btDevice != null) {
            return btDevice.getName();
        } else {
            return null;
        }
    }

    /**
     * 获取写数据设备的MAC地址
     */
    public String getDeviceAddress() {
        if(btDevice != null) {
            return btDevice.getAddress();
        } else {
            return null;
        }
    }

    /***************************************************************************
     * 10秒连接超时监听器管理
     */
    // 连接超时检测
    private Timer connTimeOutTimer = null;
    private TimerTask connTimeOutTask = null;

    // 启动连接超时计时器
    private void startConnTimeOutTimer() {
        // Any pending timeout is stopped first, so at most one 10 s timer is armed at a time.
        stopConnTimeOutTimer();
        connTimeOutTimer = new Timer("TIMER_BLE_CONN_TIMEOUT");
        connTimeOutTask = new ConnTimeOutTask();
        connTimeOutTimer.schedule(connTimeOutTask, 10 * 1000);
    }

    // 关闭连接超时计时器
    private void stopConnTimeOutTimer() {
        // Does nothing when no timeout is pending. Both the timer and its task are cancelled and
        // dropped.
        if(connTimeOutTimer != null) {
            connTimeOutTimer.purge();
            connTimeOutTimer.cancel();
            connTimeOutTimer = null;
            connTimeOutTask.cancel();
            connTimeOutTask = null;
        }
    }

    private class ConnTimeOutTask extends TimerTask {
        @Override
        public void run() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With the flag set, a STATE_CONNECTED that arrives after the failure report
                    // skips service discovery in the callback, so no packets are written.
                    mBleGattCallback.setConnTimeOut(true);
                    stateListener.onStateChange(btDevice, BLEAdmin.STATE_CONN_FAILD);
                }
            });
        }
    }
}
