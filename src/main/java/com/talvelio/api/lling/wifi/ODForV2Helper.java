/*
 * Opens a door on older devices by joining the device's Wi-Fi network and sending an open packet
 * over a WebSocket to that network's gateway. onOpenDoor resets the retry state and calls
 * doOpenDoor. doOpenDoor arms a 15-second timeout. If the phone is already on the device's SSID,
 * it sends the request at once. Otherwise it asks to join and waits until the network-state
 * listener sees CONNECTED, which calls doOpenDoor again. reqOpenDoor waits for a usable gateway,
 * builds the ws URL and judges the reply; connection errors restart doOpenDoor until currConnCount
 * reaches MAX_RECONN.
 */
package com.talvelio.api.lling.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.talvelio.api.lling.utils.L;
import com.talvelio.api.lling.utils.MethodUtils;
import com.ralrelia.lling.model.LLingDevice;

import java.nio.ByteBuffer;
import java.util.TimerTask;

import org.java_websocket.handshake.ServerHandshake;

public class ODForV2Helper extends WIfiODHelper{

	private static ODForV2Helper instance = null;

	private final int TIMEOUT_TIME_CONN = 15000;
	private int MAX_RECONN = 3;

	private int currConnCount = 0;
	private int maxWifiConnCount;

	private ODForV2Helper(Context context) {
		super(context);
	}

	/**
	 * Creates the instance lazily on first use; returns null while no instance exists and context
	 * is null.
	 */
	public static ODForV2Helper getSingle(Context context) {

		if (instance == null && context != null) {
			synchronized (ODForV2Helper.class) {
				if (instance == null && context != null) {
					instance = new ODForV2Helper(context);
				}
			}
		}

		return instance;
	}


	/**
	 * Closes only a socket that reqOpenDoor has already created; before any request, or after
	 * onOpenDoor cleared it, this does nothing.
	 */
	@Override
	public void onCancelOpenDoor() {
		if(wsShortConnectManager!=null){
			wsShortConnectManager.closeConnected();
		}

	}

	/**
	 * Resets per-attempt state; clearing the manager keeps a cancel from closing the previous
	 * attempt's socket.
	 */
	@Override
	public void onOpenDoor() {
		wsShortConnectManager = null;
		currConnCount = 0;
		maxWifiConnCount = 3;
		doOpenDoor();
	}

	private void doOpenDoor(){
		final LLingDevice device = getTargetDevice();

		// Each retry through doOpenDoor calls startTimer again with the same timer name, and the
		// timeout covers the Wi-Fi join as well as the request.
		startTimer("TIMER_WIFI_TIME_OUT_CONN", new WifiConnTimeOutTask(device), TIMEOUT_TIME_CONN);

		String currWifiSSIDStr = mWifiAdmin.getCurrentConnectSSID();

		if(!TextUtils.isEmpty(currWifiSSIDStr) && device.getName().equals(currWifiSSIDStr)){
			reqOpenDoor(device);
		}else{
			// If the join cannot be started, it fails with state 5 and starts a scan. Otherwise
			// nothing more happens here until the listener reports CONNECTED.
			if(!connectToTargetWifi(device.getName(), device.getPwd())){
				L.i("连接失败");
				returnOpenFaild(5, device, "附近没有可用的设备");
				mWifiAdmin.startScan();
			}else{
				registerWifiStateChangeListener();
				L.i("连接成功");
			}
		}
	}

	private class WifiConnTimeOutTask extends TimerTask {
		private LLingDevice device;
		public WifiConnTimeOutTask(LLingDevice device){this.device = device;}
		@Override
		public void run() {
			L.i("onConnectToWifiFaild:"+maxWifiConnCount);
			returnOpenFaild(4, device, "设备连接失败");
		}
	};

	private WSShortConnectManager wsShortConnectManager = null;

	/**
	 * Accepts a gateway only if it is non-empty and, once trimmed, differs from each of the three
	 * listed addresses.
	 */
	private boolean checkGatewayValid(String gateway){
		if(!TextUtils.isEmpty(gateway) && !"0.0.0.0".equals(gateway.trim()) && !"127.0.0.1".equals(gateway.trim()) && !"10.10.10.1".equals(gateway.trim())){
			return true;
		}
		return false;
	}

	/**
	 * Stops listening for network changes first, so a later CONNECTED broadcast cannot start a
	 * second request. Blocks the calling thread for up to 20 x 600 ms = 12 s while polling, then
	 * connects even if no valid gateway appeared. A null packet returns without any report,
	 * leaving the timeout to end the attempt.
	 */
	private void reqOpenDoor(final LLingDevice device){
		unRegisterWifiStateChangeReceiver();

		byte[] packBytes = MethodUtils.getLODPack(device.getFid());

		L.i("openDoorWrapper.getDeviceIpAddr()="+mWifiAdmin.getGatewayIp());

		if(packBytes == null) return;

		// wait up to 20 x 600 ms for a usable gateway address
		int waitCount = 20;
		while(!checkGatewayValid(mWifiAdmin.getGatewayIp()) && waitCount-- > 0){
			SystemClock.sleep(600);
		}

		L.i("openDoorWrapper.getDeviceIpAddr()="+mWifiAdmin.getGatewayIp());

		String url = "ws://"+mWifiAdmin.getGatewayIp()+":7681";
		// Counted once per request, so handlerOnConnectError stops after MAX_RECONN requests.
		currConnCount++;

		wsShortConnectManager = new WSShortConnectManager(packBytes, url, new OnWSStateChangeListener() {

			@Override
			public void onOpen(ServerHandshake shake) {
			}

			@Override
			public void onMessage(String msg) {
				// A text reply is checked by its bytes against the device's SN code; any reply
				// failing the check reports state 2.
				if(MethodUtils.isOpenSuccess(device.getSNCode(), msg.getBytes())){
					returnOpenSuccess(device);
				}else{
					returnOpenFaild(2, device, "开门校验失败");
				}
			}

			@Override
			public void onError(Throwable e) {
				handlerOnConnectError(device, e.getMessage());
			}

			@Override
			public void onError(Exception e) {
				handlerOnConnectError(device, e.getMessage());
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {

			}

			@Override
			public void onMessage(ByteBuffer byteBuffer) {
				// Binary replies go through the same check using the buffer's backing array.
				if(MethodUtils.isOpenSuccess(device.getSNCode(), byteBuffer.array())){
					returnOpenSuccess(device);
				}else{
					returnOpenFaild(2, device, "开门校验失败");
				}
			}
		});
		wsShortConnectManager.sendMessage();
	}


	/**
	 * Shared by both error callbacks. Example with MAX_RECONN 3: after the first and second failed
	 * requests it sleeps 500 ms and restarts from doOpenDoor, which re-checks the SSID. The third
	 * failure reports state 3, and appending "" turns a null message into "null".
	 */
	private void handlerOnConnectError(LLingDevice device, String errorDesc){
		L.i("handlerOnConnectError.currConnCount="+currConnCount);
		if(currConnCount < MAX_RECONN){
			SystemClock.sleep(500);
			doOpenDoor();
		}else{
			returnOpenFaild(3, device, errorDesc+"");
		}
	}


	private void registerWifiStateChangeListener(){
		String[] actions = {WifiManager.NETWORK_STATE_CHANGED_ACTION};

		registerWifiStateChangeListener(actions, mOnWifiStateChangeListener);
	}

	/**
	 * Acts only on a network-state broadcast whose state is CONNECTED; states such as CONNECTING
	 * are ignored.
	 */
	private OnWifiStateChangeListener mOnWifiStateChangeListener = new OnWifiStateChangeListener() {
		@Override
		public void onChange(Context context, Intent intent) {
			String action = intent.getAction();
			L.i("WifiStateChangeReceiver.onReceive action="+action);

			Parcelable parcelable = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (parcelable != null && action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo.State state = ((NetworkInfo) parcelable).getState();
				L.i("接收连接");
				if (state == NetworkInfo.State.CONNECTED) {
					L.i("连接成功");
					doOpenDoor();
				}
			}
		}
	};

}
