/*
 * Singleton connector for devices that are not "LLING". start joins the device SSID, starts a 15 s
 * timeout and listens for supplicant-state broadcasts. When the current SSID matches and the
 * supplicant reports FOUR_WAY_HANDSHAKE, a ConnectRunnable thread waits for the connection and
 * reports success. The connected flag makes sure only one such thread starts for each start call.
 */
package com.talvelio.api.lling.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.talvelio.api.lling.utils.Logger;
import com.ralrelia.device.key.DeviceKey;

public class WifiV3Connector extends BaseConnector {
	private static volatile WifiV3Connector instance = null;

	private final int CONNECT_TIMEOUT = 1000 * 15; // 15 seconds

	private WifiV3Connector(Context context) {
		super(context);
	}

	private boolean connecting = false;

	/**
	 * This is package-visible because ConnectRunnable waits on this SSID.
	 */
	String targetSsid = null;

	private boolean connected = false;

	private String cachedSsid = null;

	private StateCallback stateListener = new SupplicantListener(this);

	public static WifiV3Connector getInstance(Context context) {
		if (null == instance && null != context) {
			synchronized (WifiV3Connector.class) {
				if (null == instance && null != context) {
					instance = new WifiV3Connector(context);
				}
			}
		}

		return instance;
	}

	private void scheduleTimeout() {
		V3ConnectTimeoutTask connTask = new V3ConnectTimeoutTask(this);
		startTimer("TIMER_WIFI_V3_TIME_OUT_CONN", connTask, CONNECT_TIMEOUT);
	}

	private void registerSupplicantReceiver() {
		// Both actions reach onSupplicantStateChanged, but only SUPPLICANT_STATE_CHANGED is acted
		// on there.
		registerReceiver(new String[] { WifiManager.SUPPLICANT_STATE_CHANGED_ACTION, "supplicantError" }, stateListener);
	}

	private void startHandshakeThread(final DeviceKey targetDev) {
		// Listening stops before the wait begins, so later handshake broadcasts cannot start a
		// second thread.
		unregisterReceiver();
		new Thread(new ConnectRunnable(this, targetDev)).start();
	}

	void onSupplicantStateChanged(Intent intent) {

		// Synchronizing on the class lock makes testing and setting connected atomic when
		// broadcasts overlap.
		synchronized (WifiV3Connector.class) {
			if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
				SupplicantState simpleState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
				Logger.info("EXTRA_NEW_STATE=" + simpleState);

				String currSSID = wifiAdmin.getCurrentSsid();
				Logger.info("CURR SSID=" + currSSID);

				// The supplicant state is acted on only while the phone reports the target SSID.
				// Events from other networks are ignored.
				if (!TextUtils.isEmpty(currSSID) && currSSID.equals(targetSsid)) {
					if (!connected && SupplicantState.FOUR_WAY_HANDSHAKE == simpleState) {
						connected = true;
						DeviceKey targetDev = getDevice();
						startHandshakeThread(targetDev);
					}
				}
			}
		}
	}

	@Override
	public void start() {
		// connected is cleared so the next handshake on the target SSID can start a new success
		// thread.
		connected = false;
		connecting = false;
		targetSsid = getDevice().getName();
		cachedSsid = wifiAdmin.getCurrentSsid();
		Logger.warn("cacheWifi=" + cachedSsid);

		// A saved configuration for the SSID is enabled before connectWifi is called.
		WifiConfiguration config = wifiAdmin.getConfiguration(targetSsid);

		if (null != config) {
			Logger.info("WIFI已存在,,," + config.SSID);
			wifiAdmin.enableNetwork(config.networkId);
		}
		boolean ok = connectWifi(targetSsid, getDevice().getPwd());

		if (ok) {
			// The timeout and the listener are set up only after the join request is accepted. A
			// rejected request reports code 5 at once.
			scheduleTimeout();
			registerSupplicantReceiver();

		} else {
			notifyOpenFailed(5, getDevice(), "附近没有可用的设备");
		}
	}

}
