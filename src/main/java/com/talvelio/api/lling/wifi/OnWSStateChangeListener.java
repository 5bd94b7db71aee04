/*
 * Receives the stages of one WebSocket exchange, with separate callbacks for text and binary
 * replies and two error forms.
 */
package com.talvelio.api.lling.wifi;

import java.nio.ByteBuffer;

import org.java_websocket.handshake.ServerHandshake;

public interface OnWSStateChangeListener {
	public void onOpen(ServerHandshake shake);
	public void onMessage(String msg);
	public void onError(Throwable e);
	public void onError(Exception e);
	void onClose(int code, String reason, boolean remote);

	void onMessage(ByteBuffer byteBuffer);
}
