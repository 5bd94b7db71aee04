/*
 * Receives the devices a scan saw, each mapped to its signal strength, as BleScanTest checks.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;

/**
 * BLE扫描结束回调：扫描到的设备及其信号强度
 */
public interface OnScanListener {
	void onScanFinished(HashMap<BluetoothDevice, Integer> devices);
}
