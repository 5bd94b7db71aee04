/*
 * Passes open-door events on to an optional inner listener that can be swapped at any time. Each
 * callback first runs the parent class's handling, then forwards to the inner listener if one is
 * set. On open success or failure, it clears the inner listener's running flag before forwarding.
 * isRunning and setRunning use only the parent's own state.
 */
package com.talvelio.api.lling;

public class LLingODStateListenerImpl extends LLingOpenDoorStateListener {
	/**
	 * While this is null, callbacks reach only the parent class.
	 */
	private LLingOpenDoorStateListener listener = null;

	public LLingOpenDoorStateListener getListener() {
		return listener;
	}

	public void setListener(LLingOpenDoorStateListener listener) {
		this.listener = listener;

	}

	@Override
	public void onOpenSuccess(String deviceId) {
		super.onOpenSuccess(deviceId);
		if (listener != null) {
			// Cleared first, so the inner listener already reads as not running inside its own
			// success or failure callback.
			listener.setRunning(false);
			listener.onOpenSuccess(deviceId);
		}
	}

	@Override
	public void onOpenFaild(int code, String deviceId, String msg) {
		super.onOpenFaild(code, deviceId, msg);
		if (listener != null) {
			listener.setRunning(false);
			listener.onOpenFaild(code, deviceId, msg);
		}
	}

	@Override
	public boolean isRunning() {
		return super.isRunning();
	}

	@Override
	public void setRunning(boolean running) {
		super.setRunning(running);
	}

	@Override
	public void onFoundDevice(String deviceId) {
		super.onFoundDevice(deviceId);
		if (listener != null)
			listener.onFoundDevice(deviceId);
	}

	@Override
	public void onConnectting(String deviceId) {
		super.onConnectting(deviceId);
		if (listener != null)
			listener.onConnectting(deviceId);
	}

	@Override
	public void onRunning() {
		super.onRunning();
		if (listener != null)
			listener.onRunning();
	}

}
