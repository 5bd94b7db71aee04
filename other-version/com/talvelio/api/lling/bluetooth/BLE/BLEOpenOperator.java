/*
 * Scans over BLE for one of the given devices, then writes an open-door packet to it and retries
 * when that fails. start creates the admin and the scan. When a device is found, the callback
 * stops scanning, keeps the device and builds a state listener. It then calls doOpenDoor, which
 * loads the packet and makes the first write. That listener's callbacks call doReOpen for each
 * retry. On success, or once attempts run out, it reports through btStateListener and releases the
 * admin, setting it to null.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;

import com.talvelio.api.lling.OpenDoorStateListener;
import com.talvelio.api.lling.bluetooth.IBTOpenOperator;
import com.talvelio.api.lling.utils.L;
import com.talvelio.api.lling.utils.MethodUtils;
import com.ralrelia.lling.model.LLingDevice;

import java.util.List;

@SuppressLint("NewApi")
public class BLEOpenOperator extends IBTOpenOperator {
	private BLEAdmin admin;
	private BluetoothDevice bluetoothDevice;
	private OnBLEStateListener stateListener;
	private int MAX_RECONNECT = 3;
	/**
	 * Counts write attempts, including the first. Nothing here resets it.
	 */
	private int reOpenCount = 0;

	public BLEOpenOperator(Context context, int deviceType, List<LLingDevice> deviceDescs, OpenDoorStateListener listener, int maxAutoConn) {
		super(context, deviceType, deviceDescs, listener, maxAutoConn);
	}

	@Override
	public void start() {
		admin = new BLEAdmin(context);
		admin.startLeScan(new NearPriorScanCallBack(deviceDescs, new NearPriorScanCallBack.OnNearPriorOnFoundListener() {
			@Override
			public void onFound(LLingDevice deviceDesc, BluetoothDevice device) {
				admin.stopLEScan();
				if (null == deviceDesc || null == device) {
					L.i("null == deviceDesc");
					// Failure code 5 is used only for the no-match case here, apart from the 4 and
					// 0 used below.
					btStateListener.onOpenFaild(5, "", "");
				} else {
					bluetoothDevice = admin.getRemoteDevice(device.getAddress());
					btStateListener.onFoundDevice(deviceDesc.getKey());
					stateListener = getBLEStateListener(deviceDesc);
					doOpenDoor(deviceDesc.getFid());
				}
			}
		}, 5));
	}

	private void doOpenDoor(String fid) {
		// The admin is given the device, the packet and the listener before any write happens.
		admin.initData(bluetoothDevice, MethodUtils.getLODPack(fid + "1234567890"), stateListener);
		doReOpen();
	}

	private boolean doReOpen() {
		// This uses post-increment. With MAX_RECONNECT at 3, calls one to three write (counts 1,
		// 2, 3), and the fourth returns false, so at most three writes happen.
		if (reOpenCount++ >= MAX_RECONNECT) {
			return false;
		} else {
			L.i("重连第" + reOpenCount + "次");
			// The first write goes out at once. Each retry first blocks the calling thread for two
			// seconds.
			if (reOpenCount > 1) {
				SystemClock.sleep(2000);
				L.i("已延时");
			}
			admin.writeData();
			return true;
		}
	}

	private OnBLEStateListener getBLEStateListener(final LLingDevice deviceDesc) {
		return new OnBLEStateListener() {

			@Override
			public void onStateChange(BluetoothDevice device, int state) {
				switch (state) {
				// 状态3、7时重试，超过最大重连次数回调onOpenFaild
				case BLEAdmin.STATE_CONN_FAILD:
				case BLEAdmin.STATE_READ_FAILD:
					if (!doReOpen()) {
						// Reported only after doReOpen refuses, and after that the admin is
						// released and dropped.
						btStateListener.onOpenFaild(4, deviceDesc.getKey(), "");
						admin.release();
						admin = null;
					}
					break;

				}
			}

			@Override
			public void onResult(BluetoothDevice device, byte[] buffer) {
				// Any reply that is not a success uses up one retry. Failure code 0 is reported
				// only when no retries remain.
				byte[] reply = MethodUtils.filterWXPackage(buffer);
				if (MethodUtils.isOpenSuccess(reply)) {
					L.i("onResult:" + reply.length);
					btStateListener.onOpenSuccess(deviceDesc.getKey());
					admin.release();
					admin = null;
				} else {
					if (doReOpen()) {
						L.i("重试！");
					} else {
						btStateListener.onOpenFaild(0, deviceDesc.getKey(), "");
						admin.release();
						admin = null;
					}
				}
			}

		};
	}

}
