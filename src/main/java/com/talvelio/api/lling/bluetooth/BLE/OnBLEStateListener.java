/*
 * Callbacks for a BLE write and read: each state change of a device, then the raw bytes read back
 * from it.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.bluetooth.BluetoothDevice;

/**
 * BLE写读过程的状态回调：状态码见BLEAdmin.STATE_*，读到的应答由onResult给出
 */
public interface OnBLEStateListener {
	void onStateChange(BluetoothDevice device, int state);

	void onResult(BluetoothDevice device, byte[] result);
}
