/*
 * Callback that gets each matching Wi-Fi broadcast together with its context.
 */
package com.talvelio.api.lling.wifi;

import android.content.Context;
import android.content.Intent;

public interface OnWifiStateChangeListener {
	public void onChange(Context context, Intent intent);
}
