/*
 * Passes every broadcast it receives to WifiV3Connector.onSupplicantStateChanged, with no
 * filtering of its own.
 */
package com.talvelio.api.lling.wifi;

import android.content.Context;
import android.content.Intent;

class SupplicantListener implements StateCallback {

	final WifiV3Connector connector;

	SupplicantListener(WifiV3Connector connector) {
		this.connector = connector;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		connector.onSupplicantStateChanged(intent);
	}

}
