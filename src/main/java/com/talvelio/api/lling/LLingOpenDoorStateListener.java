/*
 * No-op implementation of every OpenDoorStateListener callback, so a subclass overrides only the
 * events it needs; it is Serializable with a fixed serialVersionUID.
 */
package com.talvelio.api.lling;

import java.io.Serializable;

public class LLingOpenDoorStateListener implements OpenDoorStateListener,
		Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public void onFoundDevice(String communityKey, String doorAddrKey,
			int openType) {

	}

	@Override
	public void onConnectting(String communityKey, String doorAddrKey,
			int openType) {

	}

	@Override
	public void onOpenSuccess(String communityKey, String doorAddrKey,
			int openType) {

	}

	@Override
	public void onOpenFaild(int errorCode, int openType, String communityKey,
			String doorAddrKey, String message) {

	}

	@Override
	public void onRunning() {

	}

}
