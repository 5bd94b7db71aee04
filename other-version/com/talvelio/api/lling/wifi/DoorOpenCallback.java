/*
 * Handles socket events for the open request sent to a device. Text and binary replies are both
 * checked with CryptoUtils.verifyCode against the device serial code; a reply that passes reports
 * success, any other reports failure code 2. Socket errors go to the connector's retry logic.
 */
package com.talvelio.api.lling.wifi;

import com.talvelio.api.lling.utils.CryptoUtils;
import com.ralrelia.device.key.DeviceKey;

import org.java_websocket.handshake.ServerHandshake;

import java.nio.ByteBuffer;

class DoorOpenCallback implements SocketCallback {

	final WifiConnector connector;

	final DeviceKey device;

	DoorOpenCallback(WifiConnector connector, DeviceKey device) {
		this.connector = connector;
		this.device = device;
	}

	@Override
	public void onOpen(ServerHandshake handshake) {

	}

	@Override
	public void onMessage(String resultMsg) {

		// 校验门口机返回的信息
		boolean result = CryptoUtils.verifyCode(device.getSnCode(), resultMsg.getBytes());
		// String replies are turned into bytes with the platform default charset before they are
		// checked.
		if (result) {
			connector.notifyOpenSuccess(device);

		} else {

			connector.notifyOpenFailed(2, device, "开门校验失败");

		}
	}

	@Override
	public void onError(Exception ex) {

		// handleConnectError either reconnects or, once the retry limit is reached, reports code
		// 3.
		connector.handleConnectError(device, ex.getMessage());
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {

	}

	@Override
	public void onBinaryMessage(ByteBuffer bytes) {
		// 校验门口机返回的信息
		boolean result = CryptoUtils.verifyCode(device.getSnCode(), bytes.array());
		// This uses the same success and failure reporting as text replies.
		if (result) {
			connector.notifyOpenSuccess(device);

		} else {

			connector.notifyOpenFailed(2, device, "开门校验失败");

		}
	}

}
