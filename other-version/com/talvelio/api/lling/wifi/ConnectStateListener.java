/*
 * Reacts to network-state broadcasts for a WifiConnector. When a broadcast shows the network has
 * reached CONNECTED, it calls back into the connector's connect(), which sends the open request on
 * the joined network.
 */
package com.talvelio.api.lling.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.talvelio.api.lling.utils.Logger;

class ConnectStateListener implements StateCallback {

	final WifiConnector connector;

	ConnectStateListener(WifiConnector connector) {
		this.connector = connector;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		Logger.info("WifiStateChangeReceiver.onReceive action=" + action);
		Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		// The broadcast is used only if it carries a NetworkInfo extra and is a
		// NETWORK_STATE_CHANGED action. Other actions are only logged.
		if (null != parcelableExtra && action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			State state = ((NetworkInfo) parcelableExtra).getState();
			Logger.info("接收连接");
			if (state == State.CONNECTED) {
				Logger.info("连接成功");
				// Every CONNECTED broadcast calls connect() again, not just the first one.
				connector.connect();
			}
		}
	}
}
