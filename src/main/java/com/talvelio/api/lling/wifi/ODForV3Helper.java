/*
 * Opens a door on newer devices by joining the device's Wi-Fi network, judging success from the
 * supplicant state alone, with no data exchanged. onOpenDoor removes any saved entry for the SSID,
 * requests the join, arms a 15-second timeout and listens for supplicant broadcasts. The first
 * handshake broadcast on the target SSID sets isSuccess under the instance lock. onSuccess then
 * drops the saved network, stops listening and reports success after 2 s. If the timeout fires
 * first, it removes the network and reports state 4.
 */
package com.talvelio.api.lling.wifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.talvelio.api.lling.utils.L;
import com.ralrelia.lling.model.LLingDevice;

import java.util.TimerTask;

public class ODForV3Helper extends WIfiODHelper {

	private static ODForV3Helper instance = null;

	private final int TIMEOUT_TIME_CONN = 15000;

	private ODForV3Helper(Context context) {
		super(context);
	}

	private boolean isRecvAssociatingState = false;

	public static ODForV3Helper getSingle(Context context) {

		if (instance == null && context != null) {
			synchronized (ODForV3Helper.class) {
				if (instance == null && context != null) {
					instance = new ODForV3Helper(context);
				}
			}
		}

		return instance;
	}

	/**
	 * The current attempt's SSID, set by onOpenDoor; used to filter broadcasts and to remove the
	 * network afterwards.
	 */
	private String targetWifiSSID = null;

	private void startWifiConnTimer(){
		startTimer("TIMER_WIFI_V3_TIME_OUT_CONN", new WifiConnTimeOutTask(), TIMEOUT_TIME_CONN);
	}

	/**
	 * Prevents a second success report and turns onCancelOpenDoor into a no-op once opened;
	 * onOpenDoor resets it.
	 */
	private boolean isSuccess = false;

	private void registerWifiStateChangeReceiver(){
		String[] actions = {WifiManager.SUPPLICANT_STATE_CHANGED_ACTION, "supplicantError"};
		registerWifiStateChangeListener(actions, mOnWifiStateChangeListener);
	}

	/**
	 * Runs on a new thread so the 2 s pause before the success report does not block the broadcast
	 * callback.
	 */
	private void onSuccess(final LLingDevice device){
		new Thread(new Runnable() {
			public void run() {
				isSuccess = true;

				mWifiAdmin.removeNetwork(targetWifiSSID);
				unRegisterWifiStateChangeReceiver();

				SystemClock.sleep(2000);
				returnOpenSuccess(device);
			}
		}).start();
	}

	private OnWifiStateChangeListener mOnWifiStateChangeListener = new OnWifiStateChangeListener() {
		@Override
		public void onChange(Context context, Intent intent) {

			String action = intent.getAction();


            if(action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)){
                SupplicantState nextState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);

                L.i("EXTRA_NEW_STATE="+nextState);
                L.i("CURR SSID="+mWifiAdmin.getCurrentConnectSSID());

                String currSSID = mWifiAdmin.getCurrentConnectSSID();

                // Broadcasts while on another network or on none are ignored, so states from an
                // unrelated connection cannot count.
                if(TextUtils.isEmpty(currSSID) || !currSSID.equals(targetWifiSSID)){
                	return;
                }

                // reaching the handshake on the device's network counts as opened
                if(SupplicantState.FOUR_WAY_HANDSHAKE == nextState){
                	// each broadcast runs on its own thread: one of them reports the open
                	synchronized (ODForV3Helper.this) {
                		if(!isSuccess){
                			isSuccess = true;
                			onSuccess(getTargetDevice());
                		}
                	}
                }
            }
		}
	};

	/**
	 * Scheduled by startWifiConnTimer; removes the listener and the saved network before reporting
	 * state 4.
	 */
	private class WifiConnTimeOutTask extends TimerTask {
		@Override
		public void run() {
			L.i("WifiConnTimeOutTask");
			unRegisterWifiStateChangeReceiver();
			mWifiAdmin.removeNetwork(targetWifiSSID);
			returnOpenFaild(4, getTargetDevice(), "设备连接失败");
		}
	};

	private String cacheWifi = null;

	@SuppressLint("NewApi")
	@Override
	public void onOpenDoor() {
		isSuccess = false;
		isRecvAssociatingState = false;
		targetWifiSSID = getTargetDevice().getName();

		cacheWifi = mWifiAdmin.getCurrentConnectSSID();

		L.e("cacheWifi="+cacheWifi);

		// Removes a previously saved entry for the same SSID before joining with the device's
		// password.
		WifiConfiguration wifiConfiguration = mWifiAdmin.getWifiConfFromSSID(targetWifiSSID);

		if(wifiConfiguration != null){
			L.i("WIFI已存在,,,"+wifiConfiguration.SSID);
			mWifiAdmin.removeNetwork(wifiConfiguration.networkId);
		}

		// The timer and listener are set up only if the join request is accepted; a refused
		// request fails at once with state 5.
		if(connectToTargetWifi(targetWifiSSID, getTargetDevice().getPwd())){
			startWifiConnTimer();
			registerWifiStateChangeReceiver();
		}else{
			returnOpenFaild(5, getTargetDevice(), "附近没有可用的设备");
		}
	}


	/**
	 * After a success the phone stays connected. Otherwise it forgets the device network and turns
	 * Wi-Fi off and back on, blocking the caller for 1 s.
	 */
	@Override
	public void onCancelOpenDoor() {
		L.i("WIFI onCancelOpenDoor");

		if(isSuccess){
			return;
		}

		if(!TextUtils.isEmpty(targetWifiSSID)){
			mWifiAdmin.removeNetwork(targetWifiSSID);
		}

		unRegisterWifiStateChangeReceiver();
        mWifiAdmin.closeWifi();

        SystemClock.sleep(1000);
        mWifiAdmin.openWifi();
	}



}
