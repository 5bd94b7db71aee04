/*
 * Watches BLE scan results for a device whose name matches one of the target LLingDevice names. It
 * reports the first match to an OnNearPriorOnFoundListener, or null when a timeout passes first.
 * The constructor builds a name-to-device map and starts a 1-second timer right away, and onLeScan
 * feeds each result through onScan. isFound is read and set under this object's lock by both
 * onScan and the timeout task, so only one of those two dispatches.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

import com.talvelio.api.lling.utils.L;
import com.ralrelia.lling.model.LLingDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * BLE距离优先扫描回调
 */
@SuppressLint("NewApi")
public class NearPriorScanCallBack extends BLEScanCallBackAbstruct{

    private OnNearPriorOnFoundListener onScanListener = null;
    private int                        scanCount = 0;                               // 扫描的次数

    /**
     * Timeout in milliseconds: if no match has been dispatched within 1 s of construction, the
     * listener gets onFound(null, null).
     */
    private int                        LESCAN_TIMER_DELAY = 1000;

    /**
     * Keyed by device name, so two target devices with the same name keep only the one added last.
     */
    private HashMap<String, LLingDevice> targetDeviceMap = null ;
    private int                         tempRssi = 0;
    private BluetoothDevice             tempDevice = null;
    private List<String>                scanLLingDeviceList = null;
    private boolean                     isFound  = false;
    private Timer                       timeOutTimer = null;
    private TimerTask                   timeOutTask     = new LeScanTimeOutTask();

    public NearPriorScanCallBack(List<LLingDevice> deviceList, OnNearPriorOnFoundListener onScanListener, int scanCount) {
        this.onScanListener = onScanListener;
        this.scanCount = scanCount;
        targetDeviceMap = new HashMap<String, LLingDevice>();
        for(LLingDevice dev : deviceList){
            targetDeviceMap.put(dev.getName(), dev);
            L.i("查找设备名称为："+dev.getName());
        }
        scanLLingDeviceList = new ArrayList<String>();
        startLeScanTimer();
    }

    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        L.i("onLeScan:" + device.getName());
        // When scanCount is zero or less, every scan result reports not found, without the name
        // being checked.
        if(scanCount <= 0) {
            onFound(null, null);
        } else {
            onScan(device, rssi, scanRecord);
        }
    }

    private synchronized void onScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        synchronized (targetDeviceMap) {
            // Only devices whose advertised name is a key of the map count as matches.
            if(targetDeviceMap.containsKey(device.getName())) {
                if(tempRssi > rssi) { //每次扫描到的蓝牙设备可能不止一个
                    tempDevice = device;
                }
                scanLLingDeviceList.add(device.getName());
            }

            // The first recorded match causes a single dispatch; later matching results only add
            // their names to the list.
            if(scanLLingDeviceList.size() > 0 && !isFound) {
                isFound = true;
                onFound(targetDeviceMap.get(tempDevice.getName()), tempDevice);
                stopLeScanTimer();
            }
        }
    }
    
    // 派发扫描结果
    public void onFound(LLingDevice bluetoothDeviceDesc, BluetoothDevice bluetoothDevice) {
        if(onScanListener != null)
            onScanListener.onFound(bluetoothDeviceDesc, bluetoothDevice);
        // The timer is stopped whichever path dispatched, so a match and the timeout do not both
        // report.
        stopLeScanTimer();
    }

    /***************************************************************************
     * 扫描超时处理
     */
    @Override
    public void startLeScanTimer() {
        L.i("启动扫描定时器");
        stopLeScanTimer();
        timeOutTimer = new Timer("TIMER_LE_SCAN_TIMEOUT");
        timeOutTask = new LeScanTimeOutTask();
        timeOutTimer.schedule(timeOutTask, LESCAN_TIMER_DELAY);
    }

    @Override
    public void stopLeScanTimer() {
        // Cancelling the Timer also discards its pending LeScanTimeOutTask, which is how a
        // dispatched match keeps the timeout from running.
        if(timeOutTimer != null) {
            timeOutTimer.purge();
            timeOutTimer.cancel();
            timeOutTimer = null;
        }
    }

    private class LeScanTimeOutTask extends TimerTask {
        @Override
        public void run() {
            L.i("结束扫描定时器");
            // A match dispatched meanwhile wins; after the timeout no match is dispatched.
            boolean isTimeOut;
            synchronized (NearPriorScanCallBack.this) {
                isTimeOut = !isFound;
                isFound = true;
            }
            if (isTimeOut) {
                onFound(null, null);
            }
        }
    }

    /***************************************************************************
     * 距离优先设备扫描监听接口
     * 
     */
    public interface OnNearPriorOnFoundListener {
        void onFound(LLingDevice bluetoothDeviceDesc, BluetoothDevice bluetoothDevice);
    }
}
