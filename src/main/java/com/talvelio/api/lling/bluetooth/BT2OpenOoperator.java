/*
 * Singleton that starts a Bluetooth door opening by folding a list of devices into the first one
 * and handing it to the shared BT_Helper. Progress callbacks from the helper go to one internal
 * listener, which forwards them to the listener passed to the latest start call. That forwarding
 * target is an instance field replaced on each start, so start must run before the helper reports
 * anything.
 */
package com.talvelio.api.lling.bluetooth;

import android.content.Context;

import com.talvelio.api.lling.OpenDoorStateListener;
import com.talvelio.api.lling.bluetooth.v2.BT_Helper;
import com.talvelio.api.lling.utils.L;
import com.ralrelia.lling.model.LLingDevice;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 处理蓝牙开门的类
 * 
 */
public class BT2OpenOoperator extends IBTOpenOperator{

	private static final String TAG = "OpenDoorRunnable";

	/**
	 * Counts start calls across all instances; it is used only in the log line.
	 */
	private static int startCount = 0;

	private int MAX_RETRY_TIMES = 3;// 开门失败重试次数
	private int currTryTime = 0;
	private LLingDevice deviceDesc = null;
	private ExecutorService threadPool = null;
	private static BT2OpenOoperator instance = null;
	private BT_Helper btHelper = null;
	private OpenDoorStateListener stateListener = null;

	private BT2OpenOoperator(Context context) {
		super(context);
		threadPool = Executors.newSingleThreadExecutor();

		btHelper = BT_Helper.getSingle(context);

		// Forwards found, connecting, success and failure to btStateListener; onRunning is not
		// passed on.
		stateListener = new OpenDoorStateListener() {

			@Override
			public void onRunning() {
			}

			@Override
			public void onOpenSuccess(String deviceKey, String sn, int openType) {
				btStateListener.onOpenSuccess(deviceKey, sn, openType);
			}

			@Override
			public void onOpenFaild(int errCode, int openType, String deviceKey, String sn, String desc) {
				btStateListener.onOpenFaild(errCode, openType, deviceKey, sn, desc);
			}

			@Override
			public void onFoundDevice(String deviceKey, String sn, int openType) {
				btStateListener.onFoundDevice(deviceKey, sn, openType);
			}

			@Override
			public void onConnectting(String deviceKey, String sn, int openType) {
				btStateListener.onConnectting(deviceKey, sn, openType);
			}
		};
	}

	/**
	 * Returns null while no instance exists and context is null; once created, later calls ignore
	 * their context.
	 */
	public static BT2OpenOoperator getSingle(Context context) {
		if (null != context && null == instance) {
			synchronized (BT2OpenOoperator.class) {
				if (null != context && null == instance) {
					instance = new BT2OpenOoperator(context);
				}
			}
		}
		return instance;
	}

	boolean isOpenFaild = false;
	private OpenDoorStateListener btStateListener = null;

	@Override
	public void start(List<LLingDevice> deviceDescs, OpenDoorStateListener btStateListener, int maxAutoConn) {
		this.btStateListener = btStateListener;

		L.i("OpenDoorForBluetoothHelper", "OpenDoorRunnable.run,第N次运行：" + (++startCount));
		L.i("BORTURN", "启动连接蓝牙...");

		// deviceDescs must be non-empty. Each further device adds the last 8 characters of its MAC
		// with colons removed, e.g. fid "F" plus "AA:BB:CC:DD:EE:FF" gives "FDDEEFF".
		StringBuilder builder = new StringBuilder(deviceDescs.get(0).getFid());

		if (deviceDescs.size() > 1) {
			String dMac = null;
			for (int i = 1; i < deviceDescs.size(); i++) {
				dMac = deviceDescs.get(i).getMac();
				builder.append(dMac.substring(dMac.length() - 8).replace(":", ""));
			}
		}

		deviceDesc = deviceDescs.get(0);
		// Overwrites the fid on the caller's first device object, not on a copy.
		deviceDesc.setFid(builder.toString());

		btHelper.initOpenConfig(deviceDesc, stateListener);
		btHelper.startOpenDoor();
	}

	@Override
	public void cancel() {
	}
}
