/*
 * Runs one door-open attempt at a time and chooses between Bluetooth LE and WiFi transports.
 * openDoor(config, listener) claims the isRunning flag, stores the client listener and config,
 * filters the config's keys into valid devices, and hands them to the transport that
 * getOpenDoorImpl picks. The internal llingStateListener gets each transport event and forwards it
 * to the client. It clears isRunning on success and on final failure, counts successes per
 * transport for the mixed types, and retries over WiFi when Bluetooth fails for those types. A
 * null config or an unknown type ends the run at once with a broadcast.
 */
package com.talvelio.api.lling;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.talvelio.api.cache.LCache;
import com.talvelio.api.lling.bluetooth.OpenDoorForBluetoothHelper;
import com.talvelio.api.lling.utils.Constants;
import com.talvelio.api.lling.utils.DeviceVerifyUtils;
import com.talvelio.api.lling.utils.L;
import com.talvelio.api.lling.utils.MethodUtils;
import com.talvelio.api.lling.utils.SystemUtil;
import com.talvelio.api.lling.wifi.OpenDoorForWifiHelper;
import com.ralrelia.lling.model.LLingDevice;

import java.util.List;

public class OpenDoorHelper {
	private static OpenDoorHelper instance = null;
	private Context context = null;
	private DeviceVerifyUtils deviceVerifyUtils = null;
	/**
	 * Wraps the transports' events; every OpenDoorImpl is given this listener, never the client's.
	 */
	private OpenDoorStateListener llingStateListener = null;
	/**
	 * Replaced on each started run; a call turned away with onRunning leaves it unchanged.
	 */
	private OpenDoorStateListener clientStateListener = null;
	/**
	 * Valid devices filtered from the current config's keys; reused as they are for the WiFi
	 * retry.
	 */
	private List<LLingDevice> openDoorDevices = null;
	private String appPackName = null;
	private boolean isSupportBLE = false;
	/**
	 * True from a started run until its success, its final failure, or an early exit in openDoor.
	 */
	private Boolean isRunning = false;
	private LCache lCache = null;
	/**
	 * Prefix for per-transport success counters; the open type is appended, giving one key per
	 * type.
	 */
	private String KEY_OD_CNT = "KEY_OD_CNT";
	private LLingOpenDoorConfig config = null;

	private OpenDoorHelper(Context context) throws NullPointerException {
		if (context == null)
			throw new NullPointerException(
					"function initConf for params:Context is null!");
		this.context = context;
		llingStateListener = new OpenDoorStateListener() {

			@Override
			public void onRunning() {
				if (clientStateListener != null)
					clientStateListener.onRunning();
			}

			@Override
			public void onOpenSuccess(String communityKey, String doorAddrKey,
					int openType) {
				// Cleared before forwarding, so a client may start the next open from inside this
				// callback.
				isRunning = false;
				// count successful opens per open type for types 8 and 9
				if (config != null
						&& (config.getType() == Constants.OPENDOOR_TYPE_WIFI_AND_BLUE || config
								.getType() == Constants.OPENDOOR_TYPE_PRIOR_V3)) {
					// Counted under the type that actually succeeded, which isUsedBle later
					// compares.
					String cacheKey = new StringBuilder().append(KEY_OD_CNT)
							.append(openType).toString();
					lCache.putValue(cacheKey,
							lCache.getValue(cacheKey, 0) + 1);
					L.i("cache=" + KEY_OD_CNT + openType + ",value="
							+ lCache.getValue(cacheKey, 0));
				}
				if (clientStateListener != null)
					clientStateListener.onOpenSuccess(communityKey,
							doorAddrKey, openType);
			}

			@Override
			public void onOpenFaild(int errorCode, int openType,
					String communityKey, String doorAddrKey, String message) {
				L.i("onOpenFaild************1");
				if (openType == Constants.OPENDOOR_TYPE_WIFI) {
					isRunning = false;
					if (clientStateListener != null)
						clientStateListener.onOpenFaild(errorCode, openType,
								communityKey, doorAddrKey, message);
				} else if (openType == Constants.OPENDOOR_TYPE_BLUETOOTH) {
					L.i("onOpenFaild************2");
					// config is non-null here because openDoor starts a transport only after its
					// null check.
					if (config.getType() != Constants.OPENDOOR_TYPE_WIFI_AND_BLUE
							&& config.getType() != Constants.OPENDOOR_TYPE_PRIOR_V3) {
						isRunning = false;
						if (clientStateListener != null)
							clientStateListener.onOpenFaild(errorCode, openType,
									communityKey, doorAddrKey, message);
					} else {
						L.i("BLE失败，使用WIFI开门");
						// The retry keeps isRunning set and reuses the same devices and client
						// listener; the WiFi attempt's own result ends the run.
						openDoor(Constants.OPENDOOR_TYPE_WIFI);
					}
				}
			}

			@Override
			public void onFoundDevice(String communityKey, String doorAddrKey,
					int openType) {
				if (clientStateListener != null)
					clientStateListener.onFoundDevice(communityKey,
							doorAddrKey, openType);
			}

			@Override
			public void onConnectting(String communityKey, String doorAddrKey,
					int openType) {
				if (clientStateListener != null)
					clientStateListener.onConnectting(communityKey,
							doorAddrKey, openType);
			}
		};

		appPackName = MethodUtils.getAppPackName(context);
		deviceVerifyUtils = new DeviceVerifyUtils(context);
		isSupportBLE = context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE);
		// Overwrites the plain feature check with one that also rejects the listed Samsung
		// releases.
		isSupportBLE = isSupportBle();
		lCache = LCache.getSingle(context);
	}

	private boolean isSupportBle() {
		boolean isSupported = context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE);
		if (isSupported) {
			isSupported = isSupportBleForVersion();
		}
		return isSupported;
	}

	private boolean isSupportBleForVersion() {
		String sysVersion = SystemUtil.getSystemVersion();
		String sysBrand = SystemUtil.getDeviceBrand();
		// The brand must equal samsung exactly after trimming; any other brand, or Samsung on
		// another version, keeps BLE.
		if (!TextUtils.isEmpty(sysBrand) && sysBrand.trim().equals("samsung")) {
			if (!TextUtils.isEmpty(sysVersion)
					&& ("4.1.2".equals(sysVersion)
							|| "4.2.2".equals(sysVersion) || "4.2.1"
								.equals(sysVersion))) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	public static OpenDoorHelper getSingle(Context context)
			throws NullPointerException {
		if (instance == null && context != null) {
			synchronized (OpenDoorHelper.class) {
				if (instance == null && context != null) {
					instance = new OpenDoorHelper(context);
				}
			}
		}
		return instance;
	}

	private boolean checkOpenType(int openType) {
		return openType == Constants.OPENDOOR_TYPE_WIFI
				|| openType == Constants.OPENDOOR_TYPE_BLUETOOTH
				|| openType == Constants.OPENDOOR_TYPE_WIFI_AND_BLUE
				|| openType == Constants.OPENDOOR_TYPE_PRIOR_V3;
	}

	private OpenDoorImpl getOpenDoorImpl(int openType) {
		// Without usable BLE every open type goes over WiFi, explicit Bluetooth included.
		if (!isSupportBLE) {
			return OpenDoorForWifiHelper.getSingle(context);
		} else {
			switch (openType) {
			case Constants.OPENDOOR_TYPE_BLUETOOTH:
				return OpenDoorForBluetoothHelper.getSingle(context);
			case Constants.OPENDOOR_TYPE_PRIOR_V3:
				// use bluetooth if any valid device is version 3
				boolean isBLEKey = false;
				for (LLingDevice device : openDoorDevices) {
					if (device.getVersion() == 3) {
						isBLEKey = true;
						break;
					}
				}
				if (isBLEKey)
					return OpenDoorForBluetoothHelper.getSingle(context);
				else
					return OpenDoorForWifiHelper.getSingle(context);
			case Constants.OPENDOOR_TYPE_WIFI_AND_BLUE:
				if (isUsedBle())
					return OpenDoorForBluetoothHelper.getSingle(context);
				else
					return OpenDoorForWifiHelper.getSingle(context);
			default:
				return OpenDoorForWifiHelper.getSingle(context);
			}
		}
	}

	private boolean isUsedBle() {
		int wifiUsedCount = lCache.getValue(new StringBuilder().append(
				KEY_OD_CNT).append(Constants.OPENDOOR_TYPE_WIFI).toString(), 0);
		int bleUsedCount = lCache.getValue(new StringBuilder().append(
				KEY_OD_CNT).append(Constants.OPENDOOR_TYPE_BLUETOOTH).toString(), 0);
		L.i("wifiUsedCount=" + wifiUsedCount + ",bleUsedCount="
				+ bleUsedCount);
		// Example: wifi 120 and ble 60 fail both tests (difference 60), so WiFi is used. wifi 80
		// and ble 40 pass the difference test, so BLE is used. Counts both at most 50 always
		// choose BLE.
		if ((wifiUsedCount <= 50 && bleUsedCount <= 50 || wifiUsedCount
				- bleUsedCount <= 50)) {
			return true;
		} else {
			return false;
		}
	}

	private void openDoor(int openType) {
		OpenDoorImpl openDoorImpl = getOpenDoorImpl(openType);
		openDoorImpl.openDoor(openDoorDevices, openType, llingStateListener);
	}

	public void openDoor(LLingOpenDoorConfig config,
			OpenDoorStateListener listener) throws NullPointerException {
		boolean isDoOpenDoor = false;
		String sysVersion = SystemUtil.getSystemVersion();
		String sysModel = SystemUtil.getSystemModel();
		String sysBrand = SystemUtil.getDeviceBrand();
		L.i("sysVersion:" + sysVersion);
		L.i("sysModel:" + sysModel);
		L.i("sysBrand:" + sysBrand);
		// Only the caller that flips isRunning from false to true goes on to open a door.
		if (!isRunning) {
			synchronized (isRunning) {
				if (!isRunning) {
					isRunning = true;
					isDoOpenDoor = true;
				}
			}
		}
		// A call made while an open runs is told so, and the open keeps its listener and config.
		if (!isDoOpenDoor) {
			if (listener != null)
				listener.onRunning();
			return;
		}
		this.clientStateListener = listener;
		this.config = config;
		// Filtered before the null check, so openDoorDevices is null when config is null.
		openDoorDevices = config != null ? deviceVerifyUtils.getValidDevices(
				config.getOpenKeys(), true) : null;
		// Each early exit clears isRunning and sends a broadcast whose action is the app package
		// name plus a fixed suffix; the client listener gets no callback.
		if (config == null) {
			isRunning = false;
			MethodUtils
					.sendBroadcast(
							context,
							new StringBuilder()
									.append(appPackName)
									.append(".act.LLING_KEYS_NOFOUND_VERIFY_ERROR")
									.toString(), null);
			return;
		}

		if (!checkOpenType(config.getType())) {
			isRunning = false;
			MethodUtils
					.sendBroadcast(
							context,
							new StringBuilder()
									.append(appPackName)
									.append(".act.OPEN_NOFOUND_OPERATOR_ERROR")
									.toString(), null);
			return;
		}

		// Chooses the transport for this type and starts it; results come back through
		// llingStateListener.
		openDoor(config.getType());
	}
}
