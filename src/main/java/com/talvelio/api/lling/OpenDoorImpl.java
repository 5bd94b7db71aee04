/*
 * Transport that OpenDoorHelper picks per open type to try the given devices.
 */
package com.talvelio.api.lling;

import com.ralrelia.lling.model.LLingDevice;

import java.util.List;

public interface OpenDoorImpl {
	void openDoor(List<LLingDevice> devices, int openType,
                  OpenDoorStateListener listener);

	void cancel();
}
