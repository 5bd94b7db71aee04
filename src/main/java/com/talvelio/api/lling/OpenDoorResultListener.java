/*
 * Callback carrying an error code and a message for one result.
 */
package com.talvelio.api.lling;

public interface OpenDoorResultListener {
	void onResult(int errorCode, String message);
}
