/*
 * Adds start and stop timer hooks to the platform LE scan callback; BLEAdmin.startLeScan starts
 * the timer once scanning begins.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;

@SuppressLint("NewApi")
public abstract class BLEScanCallBackAbstruct implements BluetoothAdapter.LeScanCallback {
	
	/**停止计时器*/
	public abstract void stopLeScanTimer();
	
	/**开启计时器*/
	public abstract void startLeScanTimer();
}
