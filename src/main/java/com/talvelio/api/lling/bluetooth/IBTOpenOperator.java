/*
 * Base for Bluetooth door-open strategies: keeps the Context given at construction, and subclasses
 * implement start, which gets devices, a listener and a connection count, and cancel.
 */
package com.talvelio.api.lling.bluetooth;

import android.content.Context;

import com.talvelio.api.lling.OpenDoorStateListener;
import com.ralrelia.lling.model.LLingDevice;

import java.util.List;

public abstract class IBTOpenOperator {
	protected Context context = null;

	public IBTOpenOperator(Context context) {
		this.context = context;
	}

	public abstract void start(List<LLingDevice> deviceDescs, OpenDoorStateListener stateListener, int maxAutoConn);

	public abstract void cancel();
}
