/*
 * Runs one automatic Bluetooth door-open attempt on a single shared instance. start posts to the
 * main-looper handler, which either scans with NearPriorScanCallBack or enables Bluetooth and runs
 * start again once it is on. The found listener stops the scan, notifies the caller, loads the
 * device's open packet into BLEAdmin with initData and sends it through doOpenDoor. The per-device
 * state listener retries writes after connection or communication failures until reOpenCount is
 * spent, and the result check reports success or authentication failure. Every outcome calls
 * cancel, which posts BLEAdmin.release.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.talvelio.api.lling.OpenDoorStateListener;
import com.talvelio.api.lling.bluetooth.IBTOpenOperator;
import com.talvelio.api.lling.utils.Constants;
import com.talvelio.api.lling.utils.L;
import com.talvelio.api.lling.utils.MethodUtils;
import com.ralrelia.lling.model.LLingDevice;

import java.util.List;

/**
 * 自动连接
 */
@SuppressLint("NewApi")
public class AutoBLEOpenOperator extends IBTOpenOperator {

	/**
	 * Created once by getSingle; later calls reuse it, so the listener, target and retry count
	 * below carry over between start calls.
	 */
	private static AutoBLEOpenOperator instance = null;

	private BLEAdmin admin = null;
	private OnBLEStateListener stateListener;
	
	private BluetoothDevice targetBLEDevice ;
	
	private LLingDevice targetLLingDevice = null; //目标设备
	private OpenDoorStateListener btStateListener = null; //状态监听
	private NearPriorScanCallBack.OnNearPriorOnFoundListener nearPriorOnFoundListener= null;//发现设备
	
	/**
	 * Set from maxAutoConn by start; each doOpenDoor call, including the first write, uses up one.
	 */
	private int reOpenCount = 0;//允许重连的最大次数
	
	private Handler handler = null;
	
	private AutoBLEOpenOperator(Context context) {
		super(context);
		
		admin = new BLEAdmin(context);
		handler = new Handler(context.getMainLooper());

		nearPriorOnFoundListener = new NearPriorScanCallBack.OnNearPriorOnFoundListener() {
			
			@Override
			public void onFound(LLingDevice dev, BluetoothDevice device) {
				
				admin.stopLEScan();
				
				// Reached when the scan callback reports with no match; error type 5 goes out with
				// null key and SN.
				if (null==dev || device==null ) {
					//回调
					L.i("null == deviceDesc");
					onFaild(5, null, "没有搜索到设备!");
					return;
				}
				
				targetLLingDevice = dev;
				// The device is looked up again by address through the adapter rather than used as
				// passed in.
				targetBLEDevice = admin.getRemoteDevice(device.getAddress());
				
				AutoBLEOpenOperator.this.onFound(dev);
				

				stateListener = getBLEStateListener(dev);
				// initData must come before doOpenDoor, because writeData uses the stored device,
				// packet and listener.
				admin.initData(targetBLEDevice, MethodUtils.getV3OpenDoorPack(dev.getSNCode()), stateListener);
				doOpenDoor(targetLLingDevice, targetBLEDevice , 0);
				
			}
		};
		
	}

	public static AutoBLEOpenOperator getSingle(Context context) {

		// Checked again inside the lock so only one instance is built; a null context returns
		// whatever instance exists, possibly null, and later contexts are ignored.
		if (null != context && instance == null) {
			synchronized (AutoBLEOpenOperator.class) {
				if (null != context && instance == null) {
					instance = new AutoBLEOpenOperator(context);
				}
			}
		}

		return instance;
	}

	/**
	 * @param delayTime 等待指定时间后再打开门
	 * @return true 表示进行了打开门操作，   false  不需要打开门(超过重连次数)
	 * */
	private boolean doOpenDoor(LLingDevice deviceDesc,BluetoothDevice targetBluetoothDevice,int delayTime) {
		
		// With maxAutoConn 3, the first write leaves 2, two retries leave 0, and the next failure
		// returns false, giving three writes in all.
		if (reOpenCount > 0) {
			reOpenCount--;
		} else {
			return false;
		}
		
		L.i("重连第"+reOpenCount+"次");
	
		if (delayTime > 0) {
			// Blocks the calling thread for the delay before the write is queued on the main
			// looper.
			SystemClock.sleep(delayTime);
			L.i("已延时");
		}
			
		handler.post(new Runnable() {
			
			@Override
			public void run() {
			
				admin.writeData();
				
			}
		});
		
		
		return true;
		
	}

	/**
	 * Both the failure and success paths end with cancel, which releases the writer. The open type
	 * passed on to the listener is always Bluetooth.
	 */
	private void onFaild(int errType, LLingDevice dev, String desc) {

		if (btStateListener != null) {
			// A null device sends null key and SN, as in the scan-start (6), Bluetooth-enable (3)
			// and no-device (5) failures.
			btStateListener.onOpenFaild(errType, Constants.OPENDOOR_TYPE_BLUETOOTH,
					dev == null ? null : dev.getKey(),dev == null ? null : dev.getSNCode(), desc);
		}
		
		cancel();
	}

	private void onSuccess(LLingDevice dev) {
		if (btStateListener != null) {
			btStateListener.onOpenSuccess(dev.getKey(),dev.getSNCode(), Constants.OPENDOOR_TYPE_BLUETOOTH);
		}
		cancel();
	}

	private void onFound(LLingDevice deviceDesc) {
		if (btStateListener != null) {
			btStateListener.onFoundDevice(deviceDesc.getKey(),deviceDesc.getSNCode(), Constants.OPENDOOR_TYPE_BLUETOOTH);
		}
	}
	
	/**
	 * Built for each found device and capturing it, so success and failure reports carry that
	 * device's key and SN.
	 */
	private OnBLEStateListener getBLEStateListener(final LLingDevice deviceDesc) {
		return new OnBLEStateListener() {

			@Override
			public void onStateChange(BluetoothDevice device, int state) {
				
				switch (state) {
				
				case BLEAdmin.STATE_CONN_FAILD: //连接失败
				case BLEAdmin.STATE_READ_FAILD: //数据通信失败
					L.d("******************statu="+state);
						// Retries after 2000 ms; once the count is spent, the attempt ends as
						// failure type 4.
						if(!doOpenDoor(deviceDesc, targetBLEDevice, 2000)){
							onFaild(4, deviceDesc, "数据通信失败！");
						}
					break;
					
				default:
					break;
				}
				
				
			}

			@Override
			public void onResult(BluetoothDevice device,byte[] result) {
				
				// The raw reply is filtered before the open check; any reply that fails the check
				// ends the attempt with no retry.
				byte[] reply =  MethodUtils.filterWXPackage(result);
				
				if(MethodUtils.isOpenSuccess(deviceDesc.getSNCode(),reply)){
					onSuccess(deviceDesc);
					
				}else{//错误
					onFaild(4, deviceDesc, "鉴权失败");
				}
				
				

			}
		};
		
	}
	

	
	/**尝试打开蓝牙 
	 * 对蓝牙广播进行监听，监听到蓝牙开启则尝试启动搜索蓝牙设备
	 * */
	
	private boolean tryOpenBT(BLEAdmin.OnBTOpenStateListener listener) {
		
		 return admin.openBT(listener);
		
	}

	@Override
	public void start(final List<LLingDevice> deviceDescs,final OpenDoorStateListener btStateListener,final int maxAutoConn) {
		
		this.btStateListener = btStateListener;
		

		// Resets the retry budget on every start, including the re-entry after Bluetooth turns on.
		this.reOpenCount= maxAutoConn;
			
		handler.post(new Runnable() {
			
			@Override
			public void run() {
		
				if (admin.isEnable()) {
					
					// The scan callback gets the caller's device list, the found listener and the
					// value 3.
					boolean isScan = admin.startLeScan(new NearPriorScanCallBack(deviceDescs,nearPriorOnFoundListener,3));
					
					if (!isScan) {
						onFaild(6, null, "蓝牙启动扫描失败");
					}
					
				} else {
					
					
					// openBT registers the state receiver first; onBTOpen then runs start again
					// with the same arguments.
					boolean isOpenOn = tryOpenBT(new BLEAdmin.OnBTOpenStateListener() {
						
						@Override
						public void onBTOpen() {
							
							start(deviceDescs, btStateListener, maxAutoConn);
							
						}
					});
					
					
					// openBT returns false when there is no adapter or enable() is refused, and
					// that becomes failure type 3.
					if (!isOpenOn) {
						onFaild(3,null, "蓝牙打开失败!");
						
					}
			       
			}
				
		   }
		});
		

	}

	@Override
	public void cancel() {
		L.i("蓝牙被cancel");
		
		// Posted to the same looper, so release runs after any write already queued there.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				admin.release();
				
			}
		});
		
	}
	
	
}
