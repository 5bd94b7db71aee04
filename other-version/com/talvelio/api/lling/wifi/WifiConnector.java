/*
 * Singleton connector for "LLING" devices. start resets the retries and calls connect. If the
 * phone is already on the device SSID, connect sends the open request at once. Otherwise it joins
 * the network and waits for ConnectStateListener to call connect again once connected. The open
 * request is a WebSocket connection to port 7681 at the device IP, with a key derived from the
 * device fid. Replies and errors come back through DoorOpenCallback. Errors retry connect until
 * retryCount reaches maxRetries.
 */
package com.talvelio.api.lling.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.talvelio.api.lling.utils.CryptoUtils;
import com.talvelio.api.lling.utils.Logger;
import com.ralrelia.device.key.DeviceKey;

public class WifiConnector extends BaseConnector {
	private static WifiConnector instance = null;

	private final int CONNECT_TIMEOUT = 1000 * 15; // 15 seconds

	/**
	 * Together with retryCount, this sets the limit on socket attempts.
	 */
	private int maxRetries = 3;

	private int retryCount = 0;

	private SocketConnection socket = null;

	private WifiConnector(Context context) {
		super(context);
	}

	/**
	 * This value is only logged by ConnectTimeoutTask.
	 */
	int state;

	public static WifiConnector getInstance(Context context) {
		if (null == instance && null != context) {
			synchronized (WifiConnector.class) {
				if (null == instance && null != context) {
					instance = new WifiConnector(context);
				}
			}
		}

		return instance;
	}

	private StateCallback wifiListener = new ConnectStateListener(this);

	/**
	 * Each call starts a fresh 15 s connect timer. That includes calls that come from the
	 * CONNECTED broadcast and from error retries.
	 */
	final void connect() {
		final DeviceKey targetDevice = getDevice();
		ConnectTimeoutTask connTask = new ConnectTimeoutTask(this, targetDevice);
		startTimer("TIMER_WIFI_TIME_OUT_CONN", connTask, CONNECT_TIMEOUT);

		String cacheWifi = wifiAdmin.getCurrentSsid();
		// The match is exact, so the current SSID must equal the device name. DoorOpener sets that
		// name to the scanned SSID before open.
		if (!TextUtils.isEmpty(cacheWifi) && targetDevice.getName().equals(cacheWifi)) {
			// WIFI 已连
			sendOpenDoor(targetDevice);
		} else {

			boolean ok = connectWifi(targetDevice.getName(), targetDevice.getPwd());
			if (!ok) {
				Logger.info("连接失败");
				notifyOpenFailed(5, targetDevice, "附近没有可用的设备");
				// After reporting failure, a new scan is also started. When the join request
				// succeeds, the CONNECTED broadcast drives the next step.
				wifiAdmin.startScan();

			} else {
				registerWifiReceiver();
				Logger.info("连接成功");
			}
		}
	}

	/**
	 * Rejects an empty IP and three fixed addresses. Any other string counts as valid.
	 */
	private boolean isValidIp(String ip) {
		if (TextUtils.isEmpty(ip) || "0.0.0.0".equals(ip.trim()) || "127.0.0.1".equals(ip.trim())
				|| "10.10.10.1".equals(ip.trim())) {
			return false;
		}
		return true;
	}

	private void sendOpenDoor(final DeviceKey device) {
		unregisterReceiver();
		// This is a do-while(false) block, so break skips the socket attempt when no key can be
		// derived.
		do {

			byte[] keyBytes = CryptoUtils.deriveKey(device.getFid());
			Logger.info("openDoorWrapper.getDeviceIpAddr()=" + wifiAdmin.getDeviceIpAddr());
			if (null == keyBytes) {
				break;
			}
			int count = 20;
			do {
				// Polls the device IP every 600 ms. count is tested only after the IP check fails
				// and counts down from 20. That means up to 21 checks and 20 sleeps, about 12 s,
				// before it carries on with whatever IP is current.
				if (isValidIp(wifiAdmin.getDeviceIpAddr()) || count-- <= 0) {
					break;
				}
				SystemClock.sleep(600);
			} while (true);
			Logger.info("openDoorWrapper.getDeviceIpAddr()=" + wifiAdmin.getDeviceIpAddr());

			String socketUrl = "ws://" + wifiAdmin.getDeviceIpAddr() + ":7681"; // 7681
			// Counted before connect, so each socket attempt uses up one of the maxRetries.
			retryCount++;
			SocketConnection client = new SocketConnection(keyBytes, socketUrl, new DoorOpenCallback(this, device));
			client.connect();

		} while (false);
	}

	void handleConnectError(DeviceKey targetDevice, String msg) {
		Logger.info("handlerOnConnectError.currConnCount=" + retryCount);
		// With maxRetries 3, an error after the first or second attempt reconnects after 500 ms.
		// After the third attempt, it reports code 3 with the error message.
		if (retryCount < maxRetries) {

			SystemClock.sleep(500);
			connect();

		} else {
			// 到达最大连接次数(3次)
			notifyOpenFailed(3, targetDevice, "" + msg);
		}

	}

	private void registerWifiReceiver() {
		registerReceiver(new String[] { WifiManager.NETWORK_STATE_CHANGED_ACTION }, wifiListener);
	}

	@Override
	public void start() {
		// Resets per-attempt state so that a new open gets the full retry budget.
		socket = null;
		retryCount = 0;
		state = 3;
		connect();
	}

}
