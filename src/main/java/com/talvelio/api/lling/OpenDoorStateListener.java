/*
 * Door-open progress events; OpenDoorHelper wraps a client implementation and forwards each event
 * to it. openMode names the reporting transport, which drives its WiFi fallback.
 */
package com.talvelio.api.lling;

public interface OpenDoorStateListener {
	/**
	 * 发现可开的设备
	 */
	void onFoundDevice(String keySN, String uniqueID, int openMode);

	/**
	 * 连接设备
	 */
	void onConnectting(String keySN, String uniqueID, int openMode);

	/**
	 * 开门成功
	 */
	void onOpenSuccess(String keySN, String uniqueID, int openMode);

	/**
	 * 开门失败
	 * openMode : 开门模式
	 */
	void onOpenFaild(int errorCode, int openMode, String keySN,
                     String uniqueID, String message);

	/**
	 * SDK正在运行
	 */
	void onRunning();
}
