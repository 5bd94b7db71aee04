/*
 * Starts a Wi-Fi door open. openDoor turns Wi-Fi on if needed, scans for a network matching one of
 * the given devices, and passes the strongest match to the V2 or V3 helper. A BroadcastReceiver
 * drives the steps: Wi-Fi becoming enabled starts a scan, and scan results call doOpenDoor, which
 * either picks a device or rescans a limited number of times. A 20-second timer covers the search
 * and is stopped once a device is chosen. The device list, listener and scan counter live in the
 * singleton and are reset on each openDoor call.
 */
package com.talvelio.api.lling.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.talvelio.api.lling.OpenDoorImpl;
import com.talvelio.api.lling.OpenDoorStateListener;
import com.talvelio.api.lling.utils.Constants;
import com.talvelio.api.lling.utils.L;
import com.ralrelia.lling.model.LLingDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class OpenDoorForWifiHelper implements OpenDoorImpl {

	private Timer wifiConnTimeOutTimer = null;
	private WifiConnTimeOutTask wifiConnTimeOutTask;

	private final int TIMEOUT_TIME_CONN = 20000;

	private static OpenDoorForWifiHelper instance = null;

	private OpenDoorStateListener resultListener = null;
	private List<LLingDevice> llingDevices = null;

	private int maxWifiConnCount;

	private static Context context = null;
	private static WifiStateChangeReceiver mWifiStateChangeReceiver = null;
	private WifiAdmin wifiAdmin = null;
	private WIfiODHelper wifiOpenDoor = null;

	private final int MAX_SCAN = 2;
	private int scanCount = 0;

	/**
	 * Starts WifiAdmin's scan timer once, when the singleton is created.
	 */
	private OpenDoorForWifiHelper(Context context){
		OpenDoorForWifiHelper.context = context;
		wifiAdmin = WifiAdmin.getSingle(context);
		wifiAdmin.startScanTimer();
		mWifiStateChangeReceiver = new WifiStateChangeReceiver();
	}

	public static OpenDoorForWifiHelper getSingle(Context context) {
		if (instance == null && context != null) {
			synchronized (OpenDoorForWifiHelper.class) {
				if (instance == null && context != null) {
					instance = new OpenDoorForWifiHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Stops the search timer and the receiver, then forwards the cancel to the chosen helper, if
	 * there is one.
	 */
	@Override
	public void cancel() {
		stopWifiConnTimeOutTimer();
		unRegisterWifiStateChangeReceiver();
		if(wifiOpenDoor!=null){
			wifiOpenDoor.cancel();
		}
	}

	@Override
	public void openDoor(List<LLingDevice> llingDevices, int openType,
			OpenDoorStateListener resultListener) {

		this.llingDevices = llingDevices;
		this.resultListener = resultListener;
		scanCount = 0;
		maxWifiConnCount = 3;
		// No device is known yet, so a failure from this timer reports a null key and SN.
		startWifiConnTimeOutTimer(null);

		// When Wi-Fi is off, scanning waits for the enabled broadcast; if Wi-Fi cannot be switched
		// on, the failure is reported at once.
		if(!wifiAdmin.isWifiEnabled()){
			if(wifiAdmin.openWifi()){
				registerWifiStateChangeReceiver();
			}else{
				onOpenFaild(5, null, "附近没有可用的设备");
			}
		}else{
			doOpenDoor();
		}

	}

	private void doOpenDoor(){

		L.i("doOpenDoor*******************");
		// Removed first because each pass registers the receiver again only when another scan is
		// needed.
		unRegisterWifiStateChangeReceiver();
		LLingDevice targetDevice = getNearestLLingWifi(llingDevices);
		if(null == targetDevice){
			L.i("null == targetDevice");
			// Compared before incrementing. With MAX_SCAN 2, passes seeing 0, 1 and 2 each rescan,
			// and the fourth pass (count 3) fails. That gives at most four searches.
			if(scanCount++ > MAX_SCAN){
				L.i("没有找到设备");
				onOpenFaild(5, null, "附近没有可用的设备");
				stopWifiConnTimeOutTimer();
			}else{
				registerWifiStateChangeReceiver();
				wifiAdmin.startScan();
			}
			return;
		}else{
			onFoundDevice(targetDevice);
		}

		L.i("targetDevice.getName():"+targetDevice.getName());

		// The search timeout ends once a device has been chosen.
		stopWifiConnTimeOutTimer();

		L.i("targetWifiName="+targetWifiName);

		// "LLING" networks are the older V2 devices with a fixed password
		if(targetWifiName!=null && targetWifiName.contains("LLING")) wifiOpenDoor = ODForV2Helper.getSingle(context);
		else{
			wifiOpenDoor = ODForV3Helper.getSingle(context);
		}

		// The device object is rewritten to the scanned SSID so the V2 helper joins that exact
		// network.
		if(targetWifiName!=null && targetWifiName.contains("LLING")){
			targetDevice.setName(targetWifiName);
			targetDevice.setPwd("A12345678");
		}

		// The Wi-Fi lock is held only while the helper's openDoor call runs.
		wifiAdmin.acquireWifiLock();

	    wifiOpenDoor.openDoor(targetDevice, resultListener);

		wifiAdmin.releaseWifiLock();
	}

	/**
	 * Sends the found and connecting notices on a separate named thread, not on the thread that
	 * chose the device.
	 */
	private void  onFoundDevice(final LLingDevice device){
		new Thread(new Runnable() {
			public void run() {
				L.i("发送广播onFound&onConn");
				resultListener.onFoundDevice(device.getKey(), device.getSNCode(), Constants.OPENDOOR_TYPE_WIFI);
				resultListener.onConnectting(device.getKey(), device.getSNCode(), Constants.OPENDOOR_TYPE_WIFI);
			}
		},"THREAD_SEND_BROAD").start();
	}

	/**
	 * Full scanned SSID of the chosen device; set by getNearestLLingWifi and read by doOpenDoor to
	 * choose the helper.
	 */
	private String targetWifiName = null;

	@SuppressLint("NewApi")
	private LLingDevice getNearestLLingWifi(List<LLingDevice> llingDevices){
		// Scan results are keyed by SSID; a null or empty map means no device.
		HashMap<String, ScanResult> wifiScans = wifiAdmin.getScanResultsForMap();
		if(wifiScans == null || wifiScans.size() == 0) return null;

		Set<String> keySets = wifiScans.keySet();

		for(String key : keySets){
			L.i("getScan:"+wifiScans.get(key).SSID);
		}

		LLingDevice targetDevice = null;

		String tempWifiSSID = null;
		ScanResult tempResult = null;
		for(LLingDevice device : llingDevices){
			// match on the last five characters of the device name
			tempWifiSSID = device.getName();
			tempWifiSSID = tempWifiSSID.substring(tempWifiSSID.length()-5);

			// Example: a name ending in "A1B2C" first tries "LLA1B2C", then "LLINGA1B2C"; if
			// neither is present, the bare suffix is looked up.
			if(wifiScans.containsKey("LL"+tempWifiSSID)){
				tempWifiSSID = "LL"+tempWifiSSID;
			}else if(wifiScans.containsKey("LLING"+tempWifiSSID)){
				tempWifiSSID = "LLING"+tempWifiSSID;
			}

			if(wifiScans.containsKey(tempWifiSSID)){
				// Keeps the first match, then replaces it whenever compareSignalLevel(current
				// best, candidate) returns false, so the pick follows that comparison.
				if(tempResult==null || !wifiAdmin.compareSignalLevel(tempResult.level, wifiScans.get(tempWifiSSID).level)){
					 tempResult = wifiScans.get(tempWifiSSID);
					 targetDevice = device;
					 targetWifiName = tempWifiSSID;
				}
			}
		}
		return targetDevice;
	}

	/**
	 * Fires after 20 s of searching. It stops listening and reports state 4 with the device given
	 * when the timer was scheduled, which openDoor passes as null.
	 */
	private class WifiConnTimeOutTask extends TimerTask {
		private LLingDevice device;
		public WifiConnTimeOutTask(LLingDevice device){this.device = device;}
		@Override
		public void run() {
			L.i("onConnectToWifiFaild:"+maxWifiConnCount);
			unRegisterWifiStateChangeReceiver();
			onOpenFaild(4, device, "设备连接失败");
		}
	};

	/**
	 * Cancels any pending timer before scheduling a new one, so this class keeps at most one
	 * search timeout pending.
	 */
	private void startWifiConnTimeOutTimer(LLingDevice device){
		stopWifiConnTimeOutTimer();
		wifiConnTimeOutTimer = new Timer("TIMER_WIFI_TIME_OUT_CONN");
		wifiConnTimeOutTask = new WifiConnTimeOutTask(device);
		wifiConnTimeOutTimer.schedule(wifiConnTimeOutTask, TIMEOUT_TIME_CONN);
	}

	/**
	 * Does nothing when no timer is pending, so it can be called repeatedly.
	 */
	private void stopWifiConnTimeOutTimer(){
		if(wifiConnTimeOutTimer!=null){
			wifiConnTimeOutTimer.purge();
			wifiConnTimeOutTimer.cancel();
			wifiConnTimeOutTimer = null;
			wifiConnTimeOutTask.cancel();
			wifiConnTimeOutTask = null;
		}
	}

	/**
	 * Failures reach only a listener that has been set; a null device sends a null key and SN.
	 */
	private void onOpenFaild(int state, LLingDevice device, String desc){
		if(resultListener!=null){
			resultListener.onOpenFaild(state, Constants.OPENDOOR_TYPE_WIFI, device==null?null:device.getKey(), device==null?null:device.getSNCode(), desc);
		}
	}

	private void registerWifiStateChangeReceiver(){

		IntentFilter availableFilter = new IntentFilter();
	    availableFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
	    availableFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		context.registerReceiver(mWifiStateChangeReceiver, availableFilter);
	}

	/**
	 * Unregistering a receiver that is not registered throws; the catch lets every path call this
	 * whether or not it is registered.
	 */
	private void unRegisterWifiStateChangeReceiver(){
		try{
			context.unregisterReceiver(mWifiStateChangeReceiver);
		}catch(Exception e){
			L.e(e.getMessage()+"");
		}
	}

	public class WifiStateChangeReceiver extends BroadcastReceiver {
		 public void onReceive(Context context, Intent intent) {
			 String action = intent.getAction();
			 L.i("WifiStateChangeReceiver.onReceive action="+action);
			 if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
				 int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
				 // Only the first scan starts from the enabled broadcast; later scans come from
				 // doOpenDoor.
				 if(state == WifiManager.WIFI_STATE_ENABLED && scanCount == 0){
					 L.i("开始扫描");
					 wifiAdmin.startScan();
				 }
			 }else if(action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){
				 // Unregistered before handling, so another scan-results broadcast cannot re-enter
				 // doOpenDoor; doOpenDoor re-registers when it needs another scan.
				 unRegisterWifiStateChangeReceiver();

				 List<ScanResult> srs = wifiAdmin.getScanResults();
				 for(ScanResult sr : srs){
					 L.i("开始扫描:"+sr.SSID);
				 }
				 doOpenDoor();
			 }
		 }
	 }
}
