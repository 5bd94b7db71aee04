/*
 * Timer task that ends the DoorOpener scan phase with failure code 4 when it fires.
 */
package com.talvelio.api.lling.wifi;

import com.talvelio.api.lling.utils.Logger;
import com.ralrelia.device.key.DeviceKey;

import java.util.TimerTask;

class ScanTimeoutTask extends TimerTask {

	private DeviceKey device;

	final DoorOpener scanner;

	public ScanTimeoutTask(DoorOpener scanner, DeviceKey device) {
		this.scanner = scanner;
		this.device = device;
	}

	/*
	 * 连接超时回调
	 */
	@Override
	public void run() {

		// maxScanRetries is only logged here.
		Logger.info("onConnectToWifiFaild:" + scanner.maxScanRetries);
		// The device is null when the timer was started from startOpenDoor.
		scanner.reportOpenFailed(4, device, "设备连接失败");
	}

}
