/*
 * Process-wide singleton that finds one nearby door device over Wi-Fi and hands it to a connector.
 * startOpenDoor resets state and starts a 20 s scan timeout. It turns Wi-Fi on if needed;
 * otherwise it calls openDoor at once. ScanResultReceiver calls openDoor again after each scan.
 * openDoor picks the matching device with the best signal. If none matches, it rescans or gives
 * up. Once a device is found, it notifies the listener, cancels the timeout, and picks
 * WifiConnector or WifiV3Connector based on the matched SSID. The fields callback, scanCount,
 * wifiAdmin and startTime are package-visible so the receiver, task and notifier classes can read
 * them.
 */
package com.talvelio.api.lling.wifi;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.talvelio.api.lling.DoorOpenerCallback;
import com.talvelio.api.lling.OpenDoorListener;
import com.talvelio.api.lling.utils.Logger;
import com.ralrelia.device.key.DeviceKey;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class DoorOpener implements DoorOpenerCallback {

	/**
	 * 单例调用
	 */
	private static DoorOpener instance = null;

	private static Context appContext = null;

	int maxScanRetries;

	private Timer scanTimer = null;

	/**
	 * Length of the whole scan phase. If openDoor finds nothing in that time, ScanTimeoutTask
	 * reports code 4.
	 */
	private final int SCAN_TIMEOUT = 1000 * 20; // 20 seconds

	OpenDoorListener callback = null;

	private ScanTimeoutTask timeoutTask;

	WifiAdmin wifiAdmin = null;

	private static ScanResultReceiver scanReceiver = null;

	private List<DeviceKey> devices = null;

	private BaseConnector connector = null;

	private final int MAX_SCAN_COUNT = 2;

	/**
	 * Counts empty scan passes since startOpenDoor. ScanResultReceiver reads it, and at 0 it
	 * starts the first scan once Wi-Fi is enabled.
	 */
	int scanCount = 0;

	/**
	 * Holds the scan key that findTargetDevice matched. It may carry an "LL" or "LLING" prefix,
	 * and it decides which connector is used.
	 */
	private String targetSsid = null;

	private DoorOpener(Context context) {
		appContext = context;
		wifiAdmin = WifiAdmin.getInstance(context);
		wifiAdmin.init();

		scanReceiver = new ScanResultReceiver(this);
	}

	long startTime;

	/**
	 * Double-checked lazy creation. A null context before the first creation returns null. Later
	 * calls ignore their context and return the first instance.
	 */
	public static DoorOpener getInstance(Context context) {
		if (null == instance && null != context) {
			synchronized (DoorOpener.class) {
				if (null == instance && null != context) {
					instance = new DoorOpener(context);
				}
			}
		}

		return instance;
	}

	@Override
	public void startOpenDoor(List<DeviceKey> devices, int timeout, OpenDoorListener callback) {

		this.devices = devices;
		this.callback = callback;
		// A new attempt always starts with no scans done. The timeout is started with no device,
		// so a timeout report has a null key and serial.
		this.scanCount = 0;
		this.maxScanRetries = 3;
		// 设置超时
		startTimeout(null);
		startTime = System.currentTimeMillis();
		// When Wi-Fi is off, scanning waits for the WIFI_STATE_CHANGED broadcast. Otherwise the
		// current scan results are checked straight away.
		if (!wifiAdmin.isWifiEnabled()) {
			// 打开wifi
			if (wifiAdmin.openWifi()) {

				registerReceiver();

			} else {

				// 设置失败
				reportOpenFailed(5, null, "附近没有可用的设备");
			}
		} else {

			openDoor();
		}
	}

	/**
	 * Each call handles one pass over the scan results. It runs either on the caller's thread from
	 * startOpenDoor or inside the receiver's onReceive.
	 */
	final void openDoor() {
		Logger.info("doOpenDoor*******************");

		// The receiver is registered again only if another scan is needed. The unregister call
		// swallows the exception thrown when nothing is registered.
		unregisterReceiver();

		DeviceKey targetDevice = findTargetDevice(devices);

		if (null == targetDevice) {
			Logger.info("null == targetDevice");
			// The post-increment gives three rescans. With MAX_SCAN_COUNT 2, scanCount goes 0, 1
			// and 2 and each passes; the fourth empty pass sees 3 > 2, reports code 5 and cancels
			// the timeout.
			if (scanCount++ > MAX_SCAN_COUNT) {
				Logger.info("没有找到设备 scanCount:" + scanCount + "耗时：" + (System.currentTimeMillis() - startTime));
				reportOpenFailed(5, null, "附近没有可用的设备");
				cancelTimeout();

			} else {
				Logger.info("重新扫描scanCount:" + scanCount + "耗时：" + (System.currentTimeMillis() - startTime));
				registerReceiver();
				wifiAdmin.startScan();
			}
			return;

		}
		// The listener is called on a separate thread, so the connection setup below does not wait
		// for it.
		notifyFound(targetDevice);

		Logger.info("targetDevice.getName():" + targetDevice.getName());

		// Once a device is found, the scan timeout no longer applies. The connector runs its own
		// timers.
		cancelTimeout();

		// 连接WiFi
		Logger.info("targetWifiName=" + targetSsid);

		// A matched SSID containing "LLING" goes to WifiConnector. The device's name and password
		// are overwritten with the scanned SSID and a fixed password. Any other match goes to
		// WifiV3Connector.
		if (null != targetSsid && targetSsid.contains("LLING")) {
			connector = WifiConnector.getInstance(appContext);
			// 重新设置SSID和密码
			targetDevice.setName(targetSsid);
			targetDevice.setPwd("A12345678");
		} else {
			connector = WifiV3Connector.getInstance(appContext);
		}

		// prepareConnect and finishConnect wrap open. open is synchronous here, but the connectors
		// finish their work later through broadcasts and threads.
		wifiAdmin.prepareConnect();

		connector.open(targetDevice, callback);
		wifiAdmin.finishConnect();

	}

	private void notifyFound(final DeviceKey targetDevice) {
		Thread thread = new Thread(new FoundAndConnectNotifier(this, targetDevice), "THREAD_SEND_BROAD");
		thread.start();
	}

	/**
	 * Returns the matching device with the chosen signal, or null when the scan map is empty or
	 * nothing matches. devices must be non-null. An empty list also yields null.
	 */
	private DeviceKey findTargetDevice(List<DeviceKey> devices) {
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
				Logger.info("getScan:" + result.SSID);
			}
			Logger.info("&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&end");
			DeviceKey dev = null;
			ScanResult target = null;
			for (DeviceKey d : devices) {
				String targetSsid = d.getName();
				// Each device name must have at least 5 characters; otherwise substring throws.
				// For example, the name "DOOR-12345" gives the suffix "12345". The scan map is
				// checked for "LL12345", then "LLING12345", and then the bare "12345".
				String suffix = targetSsid.substring(targetSsid.length() - 5);

				if (scanResults.containsKey("LL" + suffix)) {
					suffix = "LL" + suffix;

				} else if (scanResults.containsKey("LLING" + suffix)) {
					suffix = "LLING" + suffix;
				}

				if (scanResults.containsKey(suffix)) {
					// The first match is always taken. A later match replaces it unless
					// isStronger(current level, new level) returns true. On ties the outcome
					// depends on isStronger.
					if (null == target || !wifiAdmin.isStronger(target.level, scanResults.get(suffix).level)) {
						target = scanResults.get(suffix);
						dev = d;
						// This writes the field, not the local targetSsid that shadows it in this
						// loop.
						this.targetSsid = suffix;
					}
				}
			}

			return dev;
		}
	}

	/**
	 * Any earlier timer is cancelled first, so only one scan timeout is ever pending.
	 */
	private void startTimeout(final DeviceKey targetDevice) {
		cancelTimeout();
		scanTimer = new Timer("TIMER_WIFI_TIME_OUT_CONN");

		timeoutTask = new ScanTimeoutTask(this, targetDevice);
		scanTimer.schedule(timeoutTask, SCAN_TIMEOUT);

	}

	/**
	 * timeoutTask is set together with scanTimer, so it is non-null whenever scanTimer is. Calling
	 * this twice is harmless.
	 */
	private void cancelTimeout() {
		if (null != scanTimer) {
			scanTimer.purge();
			scanTimer.cancel();
			scanTimer = null;

			timeoutTask.cancel();
			timeoutTask = null;
		}
	}

	/**
	 * Does nothing when no listener was given. The second argument to onOpenFaild is always 2 from
	 * this class.
	 */
	void reportOpenFailed(int faultCode, DeviceKey targetDevice, String msg) {
		if (null != callback) {

			callback.onOpenFaild(faultCode, 2, (null == targetDevice ? null : targetDevice.getKey()),
					(null == targetDevice ? null : targetDevice.getSnCode()), msg);

		}
	}

	private void registerReceiver() {
		IntentFilter wifiStateChangeFilter = new IntentFilter();
		wifiStateChangeFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiStateChangeFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

		appContext.registerReceiver(scanReceiver, wifiStateChangeFilter);
	}

	/**
	 * Called both from openDoor and from ScanResultReceiver. Unregistering twice only logs a
	 * warning.
	 */
	final void unregisterReceiver() {
		try {
			appContext.unregisterReceiver(scanReceiver);
		} catch (Exception e) {
			Logger.warn("" + e.getMessage());
		}
	}

}
