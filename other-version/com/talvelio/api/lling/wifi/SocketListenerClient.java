/*
 * A WebSocket client that logs each lifecycle event and passes it to a SocketCallback. A null
 * listener reduces every event to logging. Text frames go to onMessage and binary frames go to
 * onBinaryMessage.
 */
package com.talvelio.api.lling.wifi;

import com.talvelio.api.lling.utils.Logger;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

public class SocketListenerClient extends WebSocketClient {

	private SocketCallback listener;

	public SocketListenerClient(URI serverUri, SocketCallback listener) {
		super(serverUri);
		this.listener = listener;
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		Logger.info("onClose");
		// Every forwarding method checks for null, so a client without a callback only logs.
		if (null != listener) {
			listener.onClose(code, reason, remote);
		}
	}

	@Override
	public void onError(Exception ex) {
		Logger.info("onError");
		if (null != listener) {
			listener.onError(ex);
		}
	}

	@Override
	public void onMessage(String message) {
		Logger.info("<#######################################>");
		Logger.info("onMessage=***" + message);
		if (null != listener) {
			listener.onMessage(message);
		}

		Logger.info("<#######################################>");
	}

	@Override
	public void onOpen(ServerHandshake handshakedata) {
		Logger.info("onOpen");
		if (null != listener) {
			listener.onOpen(handshakedata);
		}
	}

	@Override
	public void onMessage(ByteBuffer bytes) {
		// The base class method is called before forwarding. The ByteBuffer is passed on as is, so
		// the callback sees its current position and limit.
		super.onMessage(bytes);
		Logger.info("<#######################################>");
		if (null != listener) {
			listener.onBinaryMessage(bytes);
		}

	}

}
