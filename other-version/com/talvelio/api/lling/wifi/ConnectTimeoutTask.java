/*
 * Timer task for WifiConnector that reports a failed open with code 4 when it fires.
 */
package com.talvelio.api.lling.wifi;

import com.talvelio.api.lling.utils.Logger;
import com.ralrelia.device.key.DeviceKey;

import java.util.TimerTask;

class ConnectTimeoutTask extends TimerTask {

	final WifiConnector connector;

	private DeviceKey device;

	public ConnectTimeoutTask(WifiConnector connector, DeviceKey device) {
		this.connector = connector;
		this.device = device;
	}

	@Override
	public void run() {
		// The connector state is only logged here.
		Logger.info("onConnectToWifiFaild:" + connector.state);
		// The device is the one captured when the timer was created.
		connector.notifyOpenFailed(4, device, "设备连接失败");
	}

}
