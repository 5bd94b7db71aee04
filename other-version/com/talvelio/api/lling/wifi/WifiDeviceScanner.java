/*
 * Singleton that checks which of the given devices are visible in Wi-Fi scan results. Unlike
 * DoorOpener, it keeps every match rather than the strongest one. scanDevice turns Wi-Fi on and
 * waits for DeviceScanReceiver, or scans straight away. doScan filters the current results; when
 * nothing matches, it rescans or reports code 8. Matches found directly by scanDevice are stored
 * in a key-to-serial map, which is returned.
 */
package com.talvelio.api.lling.wifi;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.talvelio.api.lling.DeviceScanner;
import com.talvelio.api.lling.ScanDeviceStateListener;
import com.talvelio.api.lling.utils.Logger;
import com.ralrelia.device.key.DeviceKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class WifiDeviceScanner implements DeviceScanner {
	/**
	 * 单例调用
	 */
	private static WifiDeviceScanner instance = null;

	private Context context = null;

	private Timer timer = null;

	private final int SCAN_TIMEOUT = 1000 * 20; // 20 seconds

	/**
	 * Gets failures from reportScanFailed, which does nothing when this is null.
	 */
	private ScanDeviceStateListener listener = null;

	private List<DeviceKey> devices = null;

	WifiAdmin wifiAdmin = null;

	private static DeviceScanReceiver scanReceiver = null;

	private int maxScanRetries;

	/**
	 * Counts empty passes. It is package-visible so DeviceScanReceiver can read it.
	 */
	int scanCount = 0;

	/**
	 * Maps device key to serial code. It is created once, and scanDevice only ever adds to it, so
	 * entries from earlier calls stay.
	 */
	private Map<String, String> scanResults = null;

	private WifiDeviceScanner(Context context) {
		this.context = context;
		wifiAdmin = WifiAdmin.getInstance(context);
		wifiAdmin.init();

		this.scanResults = new HashMap<String, String>();
		scanReceiver = new DeviceScanReceiver(this);
	}

	/**
	 * Double-checked lazy creation. Later contexts are ignored, and a null context before the
	 * first creation returns null.
	 */
	public static WifiDeviceScanner getInstance(Context context) {
		if (null == instance && null != context) {
			synchronized (WifiDeviceScanner.class) {
				if (null == instance && null != context) {
					instance = new WifiDeviceScanner(context);
				}
			}
		}

		return instance;
	}

	/**
	 * maxScanRetries is stored, but the rescan limit used here is MAX_SCAN_COUNT.
	 */
	@Override
	public Map<String, String> scanDevice(List<DeviceKey> devices, int timeout, ScanDeviceStateListener listener,
			int maxScanRetries) {

		this.devices = devices;
		this.listener = listener;
		this.scanCount = 0;
		this.maxScanRetries = maxScanRetries;

		Logger.debug("WIFI_SCAN", "scanDevice: 222***111wifiAdmin.isWifiEnabled():" + wifiAdmin.isWifiEnabled());

		// When Wi-Fi has to be turned on, nothing is matched during this call. The map returned
		// holds only entries from earlier calls.
		if (!wifiAdmin.isWifiEnabled()) {
			// 打开wifi
			if (wifiAdmin.openWifi()) {

				registerReceiver();
				Logger.debug("WIFI_SCAN", "scanDevice: 1111***111");

			} else {
				// 设置失败
				reportScanFailed(5, null, "附近没有可用的设备");

			}
		} else {

			// doScan returns null when nothing matched and a rescan or failure report was started
			// instead.
			List<DeviceKey> scanResults = doScan();
			if (scanResults != null) {
				for (DeviceKey deviceKey : scanResults) {
					this.scanResults.put(deviceKey.getKey(), deviceKey.getSnCode());
				}
			}

		}
		// This returns the map field, not the local list of the same name.
		return scanResults;
	}

	/**
	 * Returns the matching devices, or null when none were found. It is called here and can also
	 * be reached through the package-visible receiver.
	 */
	final List<DeviceKey> doScan() {
		Logger.info("doScanDevice************");

		unregisterReceiver();

		List<DeviceKey> targetDevices = filterDevices(devices);
		// no scan results yet: treat as no match so that a rescan is triggered
		if (null == targetDevices) {
			targetDevices = new ArrayList<DeviceKey>();
		}
		Logger.debug("WIFI_SCAN", "doScanDevice: " + targetDevices.size());

		if (targetDevices.size() <= 0) {
			Logger.info("targetDevices=null");

			// This is the same post-increment rule as DoorOpener. The fourth empty pass (scanCount
			// 3 > 2) reports code 8; earlier passes rescan.
			if (scanCount++ > MAX_SCAN_COUNT) {
				Logger.debug("WIFI_SCAN", "doScanDevice1: " + targetDevices.size() + "=" + "scanCount:" + scanCount);

				Logger.info("没有找到设备");
				reportScanFailed(8, null, "附近没有可用的设备");

			} else {
				Logger.debug("WIFI_SCAN", "doScanDevice2: " + targetDevices.size() + "=" + "scanCount:" + scanCount);

				// The receiver is registered again before the scan, so the results broadcast is
				// delivered.
				registerReceiver();
				wifiAdmin.startScan();
			}
			return null;

		}

		return targetDevices;
	}

	private final int MAX_SCAN_COUNT = 2;

	private void reportScanFailed(final int errCode, final DeviceKey targetDevice, String msg) {
		if (null != listener) {

			// The second argument to onScanFaild is always 11 from this class.
			listener.onScanFaild(errCode, 11, (null == targetDevice ? null : targetDevice.getKey()),
					(null == targetDevice ? null : targetDevice.getSnCode()), msg);

		}
	}

	/**
	 * Returns null when the scan map is empty, otherwise a list that may be empty. devices must be
	 * non-null, and each name needs at least 5 characters.
	 */
	private List<DeviceKey> filterDevices(List<DeviceKey> devices) {
		for (DeviceKey dev : devices) {
			Logger.info("target SSID:" + dev.getName());
		}
		HashMap<String, ScanResult> scanResults = wifiAdmin.getScanResultMap();
		if (null == scanResults || scanResults.size() == 0) {

			return null;

		} else {

			Iterator<String> iterator = scanResults.keySet().iterator();

			while (iterator.hasNext()) {
				String key = iterator.next();
				ScanResult result = scanResults.get(key);
				Logger.info("llgetScan:" + result.SSID);
			}
			Logger.info("&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&end");
			List<DeviceKey> results = new ArrayList<DeviceKey>();
			for (DeviceKey d : devices) {
				String targetSsid = d.getName();
				// Matching works as in DoorOpener. The last five characters are tried with an "LL"
				// prefix, then an "LLING" prefix, and then bare.
				String suffix = targetSsid.substring(targetSsid.length() - 5);

				if (scanResults.containsKey("LL" + suffix)) {
					suffix = "LL" + suffix;

				} else if (scanResults.containsKey("LLING" + suffix)) {
					suffix = "LLING" + suffix;
				}

				if (scanResults.containsKey(suffix)) {
					// Every device whose key is found is added, in input order, with no check of
					// signal strength.
					results.add(d);
					logPassword(d);
				}
			}

			return results;
		}
	}

	/**
	 * Only a masked placeholder is logged, and only when a listener is set.
	 */
	private void logPassword(DeviceKey d) {
		if (null != listener) {
			Logger.debug("WIFI_SCAN", "wifi密码：******");
		}
	}

	private void registerReceiver() {

		IntentFilter wifiStateChangeFilter = new IntentFilter();
		wifiStateChangeFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiStateChangeFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

		context.registerReceiver(scanReceiver, wifiStateChangeFilter);
		Logger.debug("WIFI_SCAN", "registerWifiStateChangeReceiver: " + wifiStateChangeFilter);
	}

	/**
	 * Unregistering when nothing is registered only logs a warning.
	 */
	final void unregisterReceiver() {
		try {
			context.unregisterReceiver(scanReceiver);
		} catch (Exception e) {
			Logger.warn("" + e.getMessage());
		}
	}

}
