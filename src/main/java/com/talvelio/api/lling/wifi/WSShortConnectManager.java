/*
 * Sends one binary payload over a WebSocket on its own thread and waits for a single reply.
 * sendMessage starts a thread that runs run(), which builds a client, connects, sends the payload
 * once the handshake completes, and forwards every event to wsStateListener. Any message, error or
 * close clears isRunning, after which the polling loop ends and the connection is closed, so each
 * exchange is one short connection. closeConnected ends the wait early by interrupting the thread.
 */
package com.talvelio.api.lling.wifi;

import com.talvelio.api.lling.utils.L;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

import org.java_websocket.handshake.ServerHandshake;

/**
 * 短连接方式WS连接管理类
 */
public class WSShortConnectManager implements Runnable {
    /**
     * Set again by each sendMessage, so a later request waits for its own reply.
     */
    private volatile boolean isRunning = true;
    /**
     * The payload sent in onOpen; the same bytes are sent again on every sendMessage.
     */
    private byte[] text;
    /**
     * Parsed only inside run, so a malformed value reaches the listener as a URISyntaxException
     * via onError.
     */
    private String uri;
    private talveLioWSClient wsClient = null;
    private OnWSStateChangeListener wsStateListener = null;
    private Thread mThread = null;

    public WSShortConnectManager(byte[] text, String uri, OnWSStateChangeListener openDoorListener) {
        this.uri = uri;
        this.text = text;
        this.wsStateListener = openDoorListener;
    }

    /**
     * Each call spawns a fresh thread, and that thread puts a newly built client into wsClient.
     */
    public void sendMessage() {
        isRunning = true;
        mThread = new Thread(this, "LLING_WS");
        mThread.start();
    }

    @Override
    public void run() {
        try {
            // wsClient is assigned before connectBlocking, so the field is already set when onOpen
            // uses it.
            wsClient = new talveLioWSClient(new URI(uri), new OnWSStateChangeListener() {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    L.i("onOpen");
                    // Sending waits for onOpen because the socket cannot carry data before the
                    // handshake completes.
                    wsClient.send(text);
                    if (wsStateListener != null) {
                    	wsStateListener.onOpen(handshakedata);
                    }
                }

                @Override
                public void onMessage(String message) {
                	L.i("onMessage");
                	if (wsStateListener != null) {
                		wsStateListener.onMessage(message);
                    }
                	isRunning = false;
                }
                
                @Override
                public void onError(final Exception exception) {
                	L.i("onError");
                	L.e(exception.getMessage());
                	exception.printStackTrace();
                    if (wsStateListener != null) {
                    	wsStateListener.onError(exception);
                    }
                    isRunning = false;
                    try {
                    	// This close runs from the callback; the loop below then also calls
                    	// closeBlocking on the same client.
                    	wsClient.closeBlocking();
                    } catch (final Exception e) {
                        L.i("onError:" + e.getMessage());
                    }
                }

               
                
                @Override
                public void onClose(int code, String reason, boolean remote) {
                	L.i("onClose");
                	if (wsStateListener != null) {
                		wsStateListener.onClose(code, reason, remote);
                    }
                	isRunning = false;
                }
                
                @Override
				public void onError(final Throwable exception) {
                	L.i("onError");
                	L.e(exception.getMessage());
                	if (wsStateListener != null) {
                		wsStateListener.onError(exception);
                    }
                	isRunning = false;
				}

				@Override
				public void onMessage(final ByteBuffer bytes) {
					L.i("onMessage");
					if (wsStateListener != null) {
						wsStateListener.onMessage(bytes);
					}
					isRunning = false;
				}
            });
            wsClient.connectBlocking();
            // The loop polls every 500 ms until a message, an error, a close or closeConnected
            // clears the flag.
            while (isRunning) {
                Thread.sleep(500);
            }
            // Closing right after the first reply is what makes each exchange a short connection.
            wsClient.closeBlocking();
        } catch (NullPointerException ex) {
            L.e(ex.getMessage());
        } catch (URISyntaxException e) {
            if (wsStateListener != null) {
                wsStateListener.onError(e);
            }
        } catch (InterruptedException e) {
            // closeConnected's interrupt: the connection is closed without waiting.
            wsClient.close();
        } catch (Exception e) {
            L.e(e.getMessage());
        } catch (Throwable e1) {
            L.e(e1.getMessage());
        }
    }

    public void closeConnected() {
        if (mThread != null) {
            isRunning = false;
            // The interrupt breaks the sleep. The InterruptedException's catch then closes the
            // connection without waiting.
            mThread.interrupt();
            // Clearing the reference makes a second closeConnected call do nothing until
            // sendMessage runs again.
            mThread = null;
        }
    }

    public interface OpenDoorStateListener {

        public void onRecvResult(String result);

        public void onError(Exception e);

    }
}
