/*
 * WebSocket client that logs each connection event and then forwards it to a listener supplied at
 * construction. The forwarded events are open, text and binary messages, errors and close. With a
 * null listener the events are only logged.
 */
package com.talvelio.api.lling.wifi;

import com.talvelio.api.lling.utils.L;

import java.net.URI;
import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * web服务客户端
 */
public class talveLioWSClient extends WebSocketClient {

    private OnWSStateChangeListener stateChangeListener = null;

    /**
     * web服务客户端
     * 
     * @param serverURI
     *            --服务器地址
     * @param stateChangeListener
     *            --状态监听
     */
    public talveLioWSClient(URI serverURI, OnWSStateChangeListener stateChangeListener) {
        super(serverURI);
        this.stateChangeListener = stateChangeListener;
    }
    
    @Override
    public void onClose(int code, String reason, boolean remote) {
        L.i("onClose");
        if(stateChangeListener != null) {
            stateChangeListener.onClose(code, reason, remote);
        }
    }

    @Override
    public void onError(Exception ex) {
        L.i("onError");
        if (stateChangeListener != null) {
            stateChangeListener.onError(ex);
        }
    }

    @Override
    public void onMessage(String message) {
        L.i("<#######################################>");
        // The full text of every incoming message goes to the log.
        L.i("onMessage=***" + message);
        if (stateChangeListener != null) {
            stateChangeListener.onMessage(message);
        }
        L.i("<#######################################>");
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        L.i("onOpen");
        if (stateChangeListener != null) {
            stateChangeListener.onOpen(handshake);
        }
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        // The base class handles the buffer first. The listener then receives the same ByteBuffer
        // instance, so reading it advances the position for any later reader.
        super.onMessage(bytes);
        L.i("<#######################################>");
        if (stateChangeListener != null) {
            stateChangeListener.onMessage(bytes);
        }
    }

}
