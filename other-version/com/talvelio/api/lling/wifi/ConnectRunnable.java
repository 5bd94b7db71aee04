/*
 * Runs on its own thread: it blocks until the connector's target SSID is connected, pauses, then
 * reports the device opened.
 */
package com.talvelio.api.lling.wifi;

import android.os.SystemClock;

import com.ralrelia.device.key.DeviceKey;

class ConnectRunnable implements Runnable {

	final WifiV3Connector connector;

	final DeviceKey device;

	ConnectRunnable(WifiV3Connector connector, DeviceKey targetDev) {
		this.connector = connector;
		this.device = targetDev;
	}

	@Override
	public void run() {
		connector.wifiAdmin.waitForConnection(connector.targetSsid);
		// A fixed 1.5 s pause that runs before success is reported.
		SystemClock.sleep(1500);
		connector.notifyOpenSuccess(device);
	}
}
