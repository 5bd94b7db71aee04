/*
 * Abstract base for opening a door over Wi-Fi: openDoor stores the target device and result
 * listener, then hands control to the subclass's onOpenDoor. Subclasses join the door's network
 * with connectToTargetWifi, subscribe to Wi-Fi broadcasts through a receiver that forwards each
 * intent on a new thread to the current OnWifiStateChangeListener, and arm one timeout timer
 * guarded by a class-wide lock. Results leave through returnOpenSuccess or returnOpenFaild, both
 * of which stop the timer. cancel clears the result listener before calling onCancelOpenDoor, so
 * results reported afterwards reach no one.
 */
package com.talvelio.api.lling.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;

import com.talvelio.api.lling.OpenDoorStateListener;
import com.talvelio.api.lling.utils.Constants;
import com.talvelio.api.lling.utils.L;
import com.ralrelia.lling.model.LLingDevice;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Wifi开门通用辅助类
 * 
 */
public abstract class WIfiODHelper {

	protected Context mContext = null;

	protected WifiAdmin mWifiAdmin = null;

	private WifiStateChangeReceiver mWifiStateChangeReceiver = null;

	private OnWifiStateChangeListener onWifiStateChangeListener = null;

	private Timer mTimer = null;

	private TimerTask mTimerTask = null;

	private LLingDevice targetDevice = null;

	private OpenDoorStateListener resultListener = null;

	/**
	 * WifiAdmin comes from getSingle, so helpers built with the same context may share it; the
	 * receiver is created once and reused across every register and unregister.
	 */
	WIfiODHelper(Context context) {
		this.mContext = context;
		this.mWifiAdmin = WifiAdmin.getSingle(context);
		this.mWifiStateChangeReceiver = new WifiStateChangeReceiver();
	}

	/**
	 * When a configuration with this SSID already exists, its networkId is reused as is, so the
	 * password in tempConfig is not applied in that case. The returned value is the result of the
	 * last connectToWifi call.
	 */
	protected boolean connectToTargetWifi(String wifiName, String pwd) {
		// Only whether a password was given is logged, never its text.
		L.i("pwd=" + (null == pwd ? null : "******"));
		// The SSID is wrapped in double quotes because WifiConfiguration expects a quoted string
		// for text names. If adding fails (id below 0), the add is retried once with the bare
		// name.
		WifiConfiguration tempConfig = mWifiAdmin.createWifiConfiguration("\""
				+ wifiName + "\"", pwd);
		WifiConfiguration configuration = mWifiAdmin
				.getWifiConfFromSSID(wifiName);
		int netID = 0;
		if (null == configuration) {
			netID = mWifiAdmin.addWifiConfig(tempConfig);
			if (netID < 0) {
				tempConfig.SSID = wifiName;
				netID = mWifiAdmin.addWifiConfig(tempConfig);
			}
		} else {
			netID = configuration.networkId;
		}
		L.i("connectToTargetWifi.networkId=" + netID);
		mWifiAdmin.connectToWifi(netID);
		return mWifiAdmin.connectToWifi(netID);
	}

	/**
	 * 开门失败
	 * 
	 * @param stateCode
	 * @param device
	 * @param desc
	 */
	protected void returnOpenFaild(int stateCode, LLingDevice device, String desc) {
		// The timer is stopped first so a pending timeout cannot report again after this failure.
		// The listener runs on the caller's thread, unlike the success path.
		stopTimer();
		if (null != resultListener) {
			resultListener.onOpenFaild(stateCode, Constants.OPENDOOR_TYPE_WIFI,
					null == device ? null : device.getKey(),
							null == device ? null : device.getSNCode(), desc);
		}
	}

	/**
	 * 开门成功
	 * 
	 * @param device
	 */
	protected void returnOpenSuccess(final LLingDevice device) {
		if (null != resultListener) {
			L.i("returnOpenSuccess null != resultListener");
			// Success is delivered on a new thread, so onOpenSuccess may run after stopTimer below
			// has returned.
			new Thread(new Runnable() {

				@Override
				public void run() {
					resultListener.onOpenSuccess((null == device ? null : device
							.getKey()), (null == device ? null : device
									.getSNCode()), Constants.OPENDOOR_TYPE_WIFI);
				}
			}).start();
		} else {
			L.i("returnOpenSuccess null == resultListener");
		}
		stopTimer();
	}

	/**
	 * 方法 描述：启动定时器
	 */
	protected void startTimer(String timerName, TimerTask task, int delay) {
		// The lock is on the class, so timers of all helper instances are serialized together. A
		// null task leaves any running timer untouched.
		synchronized (WIfiODHelper.class) {
			if (null == task) {
				return;
			}
			stopTimer();
			mTimerTask = task;
			// A new Timer is built each time because a cancelled Timer cannot schedule again; the
			// task runs once after delay milliseconds.
			mTimer = new Timer(timerName);
			mTimer.schedule(mTimerTask, delay);
		}
	}

	/**
	 * 方法 描述：停止定时器
	 */
	protected void stopTimer() {
		synchronized (WIfiODHelper.class) {
			if (mTimer != null) {
				mTimer.purge();
				// cancel discards tasks still waiting, but a task already running is allowed to
				// finish.
				mTimer.cancel();
				mTimer = null;
			}
		}
	}

	/**
	 * 方法 描述： 注册WIFI状态改变监听
	 */
	protected void registerWifiStateChangeListener(String[] actions,
			OnWifiStateChangeListener onWifiStateChangeListener) {
		// The listener is stored before registering so the first broadcast finds it; a later call
		// replaces it, since only one is held.
		this.onWifiStateChangeListener = onWifiStateChangeListener;

		IntentFilter availableFilter = new IntentFilter();
		for (String act : actions) {
			availableFilter.addAction(act);
		}
		mContext.registerReceiver(mWifiStateChangeReceiver, availableFilter);
	}

	/**
	 * 取消注册WifiStateChangeReceiver
	 */
	protected void unRegisterWifiStateChangeReceiver() {
		this.onWifiStateChangeListener = null;
		// Unregistering a receiver that is not registered throws; catching it lets this be called
		// more than once.
		try {
			mContext.unregisterReceiver(mWifiStateChangeReceiver);
		} catch (Exception e) {
			L.e(e.getMessage() + "");
		}
	}

	/**
	 * 方法 描述： 内部广播，接收WIFI状态改变广播
	 */
	private class WifiStateChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Each broadcast is handed to a new thread, and the listener is read when that thread
			// runs, so broadcasts pending after unregister see null and are dropped.
			new Thread(new Runnable() {

				@Override
				public void run() {
					OnWifiStateChangeListener listener = onWifiStateChangeListener;
					if (listener != null) {
						listener.onChange(context, intent);
					}
				}
			}, "THREAD_V3_STATE_RECEIVER").start();
		}
	}

	/**
	 * 方法 描述： 执行开门
	 * 
	 * @param resultListener
	 *            开门成功回调接口
	 */
	public void openDoor(LLingDevice device, OpenDoorStateListener resultListener) {
		targetDevice = device;
		this.resultListener = resultListener;
		onOpenDoor();
	}

	/**
	 * 开门
	 */
	public abstract void onOpenDoor();

	/**
	 * 取消开门
	 */
	public abstract void onCancelOpenDoor();

	/**
	 * 方法 描述： 取消开门
	 */
	public void cancel() {
		// Cleared before onCancelOpenDoor so any failure the subclass reports while cancelling
		// goes nowhere.
		this.resultListener = null;
		onCancelOpenDoor();
	}

	/**
	 * 获取开门结果回调监听接口
	 * 
	 * @return
	 */
	public OpenDoorStateListener getResultListener() {
		return resultListener;
	}

	/**
	 * 获取要连接的门的信息对象
	 * 
	 * @return
	 */
	public LLingDevice getTargetDevice() {
		return targetDevice;
	}

}
