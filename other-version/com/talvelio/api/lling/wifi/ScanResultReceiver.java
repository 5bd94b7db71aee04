/*
 * Receives Wi-Fi broadcasts for DoorOpener. Once Wi-Fi turns on, it starts the first scan. When
 * scan results arrive, it stops listening and lets openDoor evaluate them, and openDoor may
 * register it again for a rescan.
 */
package com.talvelio.api.lling.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.talvelio.api.lling.utils.Logger;

import java.util.List;

public class ScanResultReceiver extends BroadcastReceiver {

	final DoorOpener scanner;

	public ScanResultReceiver(DoorOpener scanner) {
		this.scanner = scanner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.info("WifiStateChangeReceiver.onReceive action=" + action);

		if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {

			int wifi_state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);

			// Only the very first enable triggers a scan. After openDoor has run once, scanCount
			// is above 0 and rescans are started from openDoor itself.
			if (wifi_state == WifiManager.WIFI_STATE_ENABLED && scanner.scanCount == 0) {
				Logger.info("开始扫描");
				scanner.wifiAdmin.startScan();
			}
		} else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

			// Unregistering here makes sure one batch of results leads to one openDoor call.
			// openDoor also unregisters, and the second attempt only logs a warning.
			scanner.unregisterReceiver();

			// These results are only logged. openDoor reads the results again through
			// getScanResultMap.
			List<ScanResult> scanResults = scanner.wifiAdmin.getScanResults();

			for (ScanResult scanResult : scanResults) {
				Logger.info("开始扫描:" + scanResult.SSID);
			}

			// 收到扫描结果广播
			Logger.info("收到扫描结果广播：scanCount:" + scanner.scanCount + "耗时：" + (System.currentTimeMillis() - scanner.startTime));
			scanner.openDoor();
		}
	}
}
