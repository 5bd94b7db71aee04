package com.talvelio.api.lling.wifi;

import java.nio.ByteBuffer;

import org.java_websocket.handshake.ServerHandshake;

public interface OnWSStateChangeListener {
	public void onOpen(ServerHandshake shake);
	public void onMessage(String msg);
	public void onError(Throwable e);
	public void onError(Exception e);
	void onClose(int arg0, String arg1, boolean arg2);

	void onMessage(ByteBuffer byteBuffer);
}
