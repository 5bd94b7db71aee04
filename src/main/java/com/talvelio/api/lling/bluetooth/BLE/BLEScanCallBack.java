/*
 * Gathers LE scan results into a device-to-RSSI map and reports it once either the scan countdown
 * reaches zero or a 2000 ms timer fires. The countdown drops each time the first-seen device name
 * shows up again.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.talvelio.api.lling.utils.L;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class BLEScanCallBack extends BLEScanCallBackAbstruct {
	
	private HashMap<BluetoothDevice, Integer> map = null;
	private OnScanListener onScanListener = null;
	private int scanCount = 0;

	private String firstDeviceName = null;  //首次扫描到的设备名称
	
	private Timer timeOutTimer = null;
	/**
	 * Replaced by a new task in startLeScanTimer, since a cancelled TimerTask cannot be scheduled
	 * again.
	 */
	private TimerTask timeOutTask = new LeScanTimeOutTask();
	private int LESCAN_TIMER_DELAY = 2000;
	
	public BLEScanCallBack(OnScanListener onScanListener, int scanCount) {
		this.onScanListener = onScanListener;
		this.scanCount = scanCount;
		this.map = new HashMap<BluetoothDevice, Integer>();
	}

	@Override
	public void onLeScan(android.bluetooth.BluetoothDevice device, int rssi,
			byte scanRecord[]) {
		L.i("onLeScan:"+device.getName()+",scanCount:"+scanCount);
		
		// Once the count is 0, every later callback reports the map again; the timer is stopped
		// only when a listener exists.
		if (scanCount <= 0) {
			
			if (onScanListener != null) {
				onScanListener.onScanFinished(map);
				stopLeScanTimer();
			}
			
		} else {
			
			// A device seen again overwrites its RSSI with the latest value.
			map.put(device, rssi);
			
			
			// With scanCount 3, name A seen first, and A seen three more times, the count hits 0
			// and the next callback reports.
			if (!TextUtils.isEmpty(firstDeviceName) && firstDeviceName.equals(device.getName())) {
				scanCount--;
				
			}
			
			if (TextUtils.isEmpty(firstDeviceName)) {
				firstDeviceName = device.getName();
			}
			
			
		}
		

	}

	@Override
	public void startLeScanTimer() {
		
		stopLeScanTimer();
		timeOutTimer = new Timer("TIMER_LE_SCAN_TIMEOUT");
		timeOutTask = new LeScanTimeOutTask();
		timeOutTimer.schedule(timeOutTask, LESCAN_TIMER_DELAY);
	}

	@Override
	public void stopLeScanTimer() {
		if (null != timeOutTimer) {
			timeOutTimer.purge();
			timeOutTimer.cancel();	
			timeOutTimer =null;
		}
	}
	
	private class LeScanTimeOutTask extends TimerTask
	{
		@Override
		public void run() 
		{
			// Runs on the timer thread, so the listener is called off the main looper.
			if (null != onScanListener) {
				onScanListener.onScanFinished(map);
			}
			stopLeScanTimer();
		}
	}

}
