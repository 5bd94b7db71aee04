/*
 * Wraps the Bluetooth adapter for enabling, LE scanning and one write session at a time. initData
 * stores the device, packet and listener, and writeData builds a new writer for them and starts a
 * 6-second timeout that releases the writer and reports STATE_CONN_FAILD. release stops that
 * timer, unregisters the state receiver and releases the writer. The receiver, registered only by
 * openBT with a listener, calls the stored OnBTOpenStateListener when Bluetooth reaches STATE_ON
 * and then unregisters itself.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.talvelio.api.lling.utils.L;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class BLEAdmin {

	private final int MAX_SCAN_COUNT = 3; // 最多扫描次数

	private BluetoothAdapter mBluetoothAdapter = null;
	private Context mContext = null;
	private LLingBLEWriteWrapper bleWriter = null;

	public static final int STATE_CONNECT_SUCCESS = 1;//连接成功
	public static final int STATE_CONNECTING = 2; //正在连接
	public static final int STATE_CONN_FAILD = 3;//连接失败
	public static final int STATE_READ_SUCCESS = 5;//数据通信成功
	public static final int STATE_READ_FAILD = 7;//数据通信失败


	private BTStateReceiver btStateReceiver = null;
	private BluetoothDevice targetDevice = null;
	private byte[] writeData = null;
	private OnBLEStateListener bleStateListener = null;

	@SuppressLint("NewApi")
	public BLEAdmin(Context context) {
		// The application context is kept for registering and unregistering the receiver and for
		// creating writers.
		mContext = context.getApplicationContext();
		final BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		// BluetoothManager.getAdapter returns null on devices without Bluetooth; isEnable and both
		// openBT methods treat that as false.
		mBluetoothAdapter = bluetoothManager.getAdapter();
		btStateReceiver = new BTStateReceiver();
	}

	public boolean isEnable() {
		if (mBluetoothAdapter != null) {
			return mBluetoothAdapter.isEnabled();
		}

		return false;
	}

	/**
	 * 打开蓝牙，并监听蓝牙状态
	 **/
	public boolean openBT(OnBTOpenStateListener onBTOpenStateListener) {

		// Stored even when no enable happens; false is also returned when Bluetooth is already on,
		// not only on failure.
		btOpenStateListener = onBTOpenStateListener;

		if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) {
				// The receiver is registered before enable() so the STATE_ON broadcast reaches the
				// listener.
				registerBtStateReceiver(mContext);
				return mBluetoothAdapter.enable();
			}
		}

		return false;

	}

	/**
	 * 打开蓝牙,不对外监听,只返回蓝牙是否打开
	 */
	public boolean openBT() {

		if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) {
				return mBluetoothAdapter.enable();
			}
		}

		return false;

	}

	public void closeBT() {
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.disable();
			}
		}
	}

	public void release() {
		stopConnTimeOutTimer();
		unRegisterBtStateReceiver(mContext);
		if (null != bleWriter) {
			bleWriter.release();
		}
			
	}

	public void initData(BluetoothDevice device,byte[] writeData,
			OnBLEStateListener bleStateListener) {
		this.targetDevice = device;
		this.writeData = writeData;
		this.bleStateListener = bleStateListener;
	}

	public void writeData() {
		
		// Each call makes a fresh writer and drops the reference to the previous one, so release
		// only reaches the latest.
		bleWriter = new LLingBLEWriteWrapper(mContext, targetDevice);
		bleWriter.doWrite(writeData, bleStateListener);
		// Restarting the timer cancels any earlier one, so each write gets its own 6000 ms window.
		startConnTimeOutTimer();
		
	}

	public BluetoothDevice getRemoteDevice(String mac) {
		return mBluetoothAdapter.getRemoteDevice(mac);
	}

	/**
	 * 添加 LeScanCallBack监听器，以处理扫描的相关信息,配合下面的stopLEScan()使用
	 */
	public boolean startLeScan(final BLEScanCallBackAbstruct leScanCallback) {

		// Kept before any checks so stopLEScan can stop this callback later.
		this.leScanCallback = leScanCallback;

		if (mBluetoothAdapter != null) {
			if (!isEnable()) {
				// Registers the receiver with a null listener, then polls every 500 ms on the
				// calling thread until the adapter reports enabled.
				boolean isOpenBT = openBT(null);
				if (isOpenBT) {
					while (!isEnable()) {
						SystemClock.sleep(500);
					}
				}
			}
			
			// A null callback returns false without scanning.
			if (leScanCallback != null) {
				mBluetoothAdapter.startLeScan(leScanCallback);
				
				// The timeout starts only after the platform scan has started.
				leScanCallback.startLeScanTimer();
				return true;
			}
		}

		return false;
	}
	
	/**
	 * 取消当前lescan 回调方法
	 */
	public void stopLEScan() {
		// 在新线程中停止扫描
		new Thread(
				new Runnable() {
		
					@Override
					public void run() {
						
						mBluetoothAdapter.stopLeScan(leScanCallback);
						
						leScanCallback = null;
						
					}
				}
				).start();
		
		
	}
	
	private BLEScanCallBackAbstruct leScanCallback = null;
	/**
	 * 创建蓝牙扫描回调实例，以处理扫描相关内容，将onLescan()进行封装,通过onScanListener提供扫描结果
	 */
	public BLEScanCallBack getLeScanCallback(OnScanListener onScanListener) {
		// MAX_SCAN_COUNT becomes the scan countdown, 3 here.
		return new BLEScanCallBack(onScanListener, MAX_SCAN_COUNT);
	}

	private void registerBtStateReceiver(Context context) {
		IntentFilter btIntent = new IntentFilter();
		btIntent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		context.registerReceiver(btStateReceiver, btIntent);
	}

	private void unRegisterBtStateReceiver(Context context) {

		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException;
			// swallowing it lets release and the receiver both call this safely.
			context.unregisterReceiver(btStateReceiver);
		} catch (Exception e) {

		} catch (Throwable e) {

		}

	}

	private OnBTOpenStateListener btOpenStateListener = null;

	private class BTStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			L.i("action=" + action);

			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

				// A missing extra gives -1, which falls to the default branch.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				L.i("state=" + state);

				switch (state) {

				case BluetoothAdapter.STATE_OFF:

					break;

				case BluetoothAdapter.STATE_TURNING_ON:

					L.i("ACTION_STATE_CHANGED:  STATE_TURNING_ON");
					break;

				case BluetoothAdapter.STATE_ON:

					L.i("ACTION_STATE_CHANGED:  STATE_ON");

					if (btOpenStateListener != null) {
						btOpenStateListener.onBTOpen();
					}

					// Unregistered after the first STATE_ON, so the listener fires at most once
					// per openBT call.
					unRegisterBtStateReceiver(mContext);

					break;

				default:
					break;
				}

			}

		}

	}

	public interface OnBTOpenStateListener {
		public void onBTOpen();
	}
	
	private Timer connTimeOutTimer = null; //连接timer
	private TimerTask connTimeOutTask = null;
	
	private void startConnTimeOutTimer()
	{
		
		stopConnTimeOutTimer();
		
		connTimeOutTimer = new Timer("TIMER_BLE_CONN_TIMEOUT");
		connTimeOutTask = new ConnTimeOutTask();
		connTimeOutTimer.schedule(connTimeOutTask, 6000);
	}
	
	private void stopConnTimeOutTimer()
	{
		if (null != connTimeOutTimer) {
			
			// Checked again under the lock so a second call finds the timer null and does nothing;
			// both timer and task are cancelled and cleared.
			synchronized (bleStateListener) {
				if (connTimeOutTimer !=null) {
					connTimeOutTimer.purge();
					connTimeOutTimer.cancel();
					connTimeOutTimer = null;
					connTimeOutTask.cancel();
					connTimeOutTask = null;
				}
				
			}
	
		}
		
	}
	
	private class ConnTimeOutTask extends TimerTask
	{
		/**
		 * Runs on the timer thread, not the main looper; the failure state drives the retry path
		 * in AutoBLEOpenOperator.
		 */
		@Override
		public void run() 
		{
			L.i("*******连接超时***********");
			bleWriter.release();
			bleStateListener.onStateChange(targetDevice, STATE_CONN_FAILD);//连接失败
		}
	}
	
	
	
}
