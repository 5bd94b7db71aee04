/*
 * Runs one Bluetooth door-opening attempt as a process-wide singleton and hands the chosen device
 * to BT_DeviceConnector. Callers set the target and listener with initOpenConfig, then call
 * startOpenDoor. If the adapter is off, that turns it on and continues when the STATE_ON broadcast
 * arrives. doOnBTOpened uses the fixed-MAC device or the last device found by a scan, and starts
 * discovery if it has neither. The receiver matches found devices, may pair them, and reports "not
 * found" to the listener after a 5 s timeout thread fires or discovery ends without a match.
 */
package com.talvelio.api.lling.bluetooth.v2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import com.talvelio.api.lling.OpenDoorStateListener;
import com.talvelio.api.lling.utils.Constants;
import com.talvelio.api.lling.utils.L;
import com.ralrelia.lling.model.LLingDevice;

import java.util.ArrayList;
import java.util.List;

public class BT_Helper {
	private BluetoothAdapter m_btAdapt = null;
	/**
	 * Holds "name|address" strings seen in the current scan so each device is handled once;
	 * startDiscovery empties it.
	 */
	List<String> lstDevices = null;
	public boolean m_bIsOpening;
	/**
	 * Set while openBT is switching the adapter on; the STATE_ON branch of the receiver clears it
	 * and resumes with doOnBTOpened.
	 */
	private boolean m_bIsWaittingBTOpen = false;
	private boolean m_bFoundDevice = false;
	private BluetoothDevice m_FoundDevice = null;
	/**
	 * True only between the DISCOVERY_STARTED broadcast and a cancel or natural finish.
	 * cancelDiscovery clears it first, so the DISCOVERY_FINISHED broadcast caused by our own
	 * cancel does not report a missing device.
	 */
	private boolean m_bStartDisc;
    private Boolean m_bOrgBTOpen;
    private  ScanTimeout_Thread m_ScanTimeOutThread;
    /**
     * Scan timeout in milliseconds (5 s), slept by ScanTimeout_Thread.
     */
    private static long MAX_SCANTIME=5000L;
    
    /**
     * Gate for the receiver: while false, every Bluetooth broadcast is ignored, including STATE_ON
     * and bond changes.
     */
    public boolean m_bIsShaked=false;
	
    public static final String ACTION_CONNECT_BT_FAILED    = "com.talvelio.openDoor_vBTDev.ConnectBT_Failed";
    public static final String ACTION_CONNECT_BT_SUCCESS   = "com.talvelio.openDoor_vBTDev.ConnectBT_Success";
    
	final String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
    
	private static BT_Helper instance = null;  

	private LLingDevice lLingDevice = null;
	private OpenDoorStateListener stateListener = null;
	
	/**
	 * Registers the receiver on the application context so it stays bound for the life of the
	 * process rather than the caller's component.
	 */
	private BT_Helper(Context context) {
		m_btAdapt = BluetoothAdapter.getDefaultAdapter();
		lstDevices = new ArrayList<String>();
		m_bStartDisc = false;
		
		IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_FOUND);
        intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intent.addAction(ACTION_PAIRING_REQUEST);
        context.getApplicationContext().registerReceiver(BT_BroadcastReceiver, intent);
        m_bOrgBTOpen = isOpened();
	}
	
	/**
	 * Double-checked creation; with a null context before the first creation this returns null.
	 */
	public static BT_Helper getSingle(Context context) {
    	if (instance == null && context != null) {    
			synchronized (BT_Helper.class) {    
		    	if (instance == null && context != null) {    
		    		instance = new BT_Helper(context);
		        }    
			}    
    	}
    	return instance;    
	}
	
	/**
	 * Only STATE_ON counts as open; STATE_TURNING_ON still returns false.
	 */
	public boolean isOpened() {
		boolean IsOpen = false;
		if (m_btAdapt != null) {	
			IsOpen = (m_btAdapt.getState() == BluetoothAdapter.STATE_ON);
		}
		return IsOpen;
	}
	
	/**
	 * 初始化开门参数
	 * @param lLingDevice
	 * @param listener
	 */
	public void initOpenConfig(LLingDevice lLingDevice,OpenDoorStateListener listener){
		// Dropping the previous scan result keeps doOnBTOpened from reusing a device found for an
		// earlier door.
		this.lLingDevice = lLingDevice;
		this.stateListener = listener;
		m_FoundDevice = null;
	}
	
	/**
	 * 打开蓝牙
	 * @return
	 */
	public boolean openBT() {
		// When the adapter is off, the result is only whether enable() accepted the request; the
		// adapter turns on asynchronously and the receiver learns of it from ACTION_STATE_CHANGED.
		boolean isSuccess = false;
		boolean isOpen = isOpened();
		if(!isOpen){
			if (m_btAdapt != null) {
				try {
					isSuccess = m_btAdapt.enable();
				} catch (Exception e) {
					L.e(e.getMessage());
				}
			}
		}else{
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 关闭蓝牙
	 * @return
	 */
	public boolean closeBT() {
		boolean isSuccess = false;
		if (m_btAdapt != null) {
			try {
				L.e("关闭蓝牙");
				isSuccess = m_btAdapt.disable();
			} catch (Exception e) {
				e.printStackTrace();
				L.e(e.getMessage());
			}
		}
		return isSuccess;
	}

	/**
	 * 开始搜索设备
	 * @return
	 */
	public boolean startDiscovery() {
		// Cancels any running scan first, which also stops the old timeout thread. The new timer
		// starts only when DISCOVERY_STARTED is broadcast.
		boolean isSuccess = false;
		m_bFoundDevice = false;
		if (m_btAdapt != null) {
			try {
				cancelDiscovery();
				lstDevices.clear();
				isSuccess = m_btAdapt.startDiscovery();
			} catch (Exception e) {
				L.e(e.getMessage());
			}
		}
		return isSuccess;
	}

	/**
	 * 停止搜索并关闭超时线程
	 * @return
	 */
	public boolean cancelDiscovery() {
		boolean bret = false;
		if (m_btAdapt != null) {
			try {
				// Stopping the timer before cancelling prevents a late doOnScanTimeout from
				// reporting failure after the scan was deliberately stopped.
				stopScanTimerThread();
				
				m_bStartDisc = false;
				bret = m_btAdapt.cancelDiscovery();
			} catch (Exception e) {
				L.e(e.getMessage());
			}
		}
		return bret;
	}
	
	/**
	 * 获取本地蓝牙地址
	 * @return
	 */
	public String getAddress() {
		String ret = "";
		if (m_btAdapt != null) {
			try {
				ret = m_btAdapt.getAddress();
			} catch (Exception e) {
				e.printStackTrace();
				L.e(e.getMessage());
			}
		}
		return ret;
	}
	
	/**
	 * 将本机蓝牙设置成可被其他手机搜索到
	 * @param time 可被搜索时间
	 */
	public void makeCanDiscovery(int time) {
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE); 
		int nWaitTime = time;
		// Clamps the duration to at least 300, e.g. 120 becomes 300, while 600 stays 600.
		if (time < 300) nWaitTime = 300; 
		
		intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, nWaitTime);
	}
	
	/**
	 * 如果发现制定名字的蓝牙设备，则进行下一步的配对工作
	 * @param device
	 * @return
	 */
	public boolean doOnFoundTargetDev(BluetoothDevice device) {
		
		boolean ret = false;

		// Marks the device found before cancelling, so neither the finish broadcast nor the
		// timeout reports "not found".
		m_bFoundDevice = true;
		m_FoundDevice = device;
        cancelDiscovery();
        
        String address = device.getAddress();
     	L.e("发现目标蓝牙设备 : " + device.getName() + "|" + address);

		ret = doPairDev(device);
		return ret;
	}
	
	/**
	 * 扫描蓝牙超时接口调用
	 */
	public void doOnScanTimeout() {
		// Runs on ScanTimeout_Thread, so the listener's failure callback is invoked off the main
		// thread here.
		L.e("搜索蓝牙设备超时");	
		stopScanTimerThread();
    	cancelDiscovery();
    	onDeviceNotFound();
	}
	
	private void onDeviceNotFound(){
		// Requires initOpenConfig to have set both the listener and the device.
		stateListener.onOpenFaild(5, Constants.OPENDOOR_TYPE_BLUETOOTH, lLingDevice.getKey(), "", "设备未找到");
	}
	

	/**
	 * 当搜索到设备后进行配对
	 * @param device
	 * @return
	 */
	public boolean doPairDev(BluetoothDevice device) {
		boolean ret = false;
		// With AUTOBOUND off, every device goes straight to startOpenDoor. With it on, an unbonded
		// device starts bonding and the flow resumes from the BOND_BONDED broadcast. Every branch
		// returns true.
		if (BuildCfg.AUTOBOUND) {
	        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
	     		L.e("doPairDev - 设备未配对,进行配对处理...");
	        	BT_ClsUtils.createBond(device.getClass(), device);
	        	ret = true;
	        }
	        else {
	     		L.e("doPairDev - 设备已经配对,开始连接...");
		        startOpenDoor();
		        ret = true;
	        }
		}
		else {
     		L.e("doPairDev - 跳过配对,开始连接...");
	        startOpenDoor();
	        ret = true;
        }
		return ret;
	}
	
	/*
	 * 开始开门处理
	 */
	public void startOpenDoor() {
        // If the adapter is off, the flow continues in the receiver once STATE_ON arrives, not in
        // this call.
        m_bIsOpening = true;
        if (isOpened()) {
        	doOnBTOpened();
        }
        else {
        	m_bIsWaittingBTOpen = true;
        	openBT();
        }
	}
	
	/**
	 * 发现蓝牙已打开
	 */
	@SuppressLint("NewApi")
	public void doOnBTOpened() {
		BluetoothDevice btDevice = null;
		// 已打开蓝牙
        if (isOpened()) {
        	m_bIsWaittingBTOpen = false;
	        // Priority: fixed MAC first, then the device found by the last scan, otherwise a new
	        // scan. For example, with SCAN_Mode_FixMAC true and a non-empty MAC, the device is
	        // used without scanning.
	        btDevice = getTargetDoor(lLingDevice.getMac());
	        if (btDevice == null) {
	        	btDevice = m_FoundDevice;
	        }
	        if (btDevice != null) {
		        	// Stops any scan and its timeout thread so a later timeout cannot report
		        	// failure while the connection is in progress.
		        	cancelDiscovery();
		        	
		        	BT_DeviceConnector connector = new BT_DeviceConnector(lLingDevice,btDevice, stateListener);
					connector.startConnect();
	        }
	        else {
	        	startDiscovery();
	        }
	    }
	}
	
	
	/**
	 * 根据BT设备初始选择目标蓝牙
	 * @param mac BT  MAC地址
	 */
	public BluetoothDevice getTargetDoor(String mac) {
		BluetoothDevice ret = null;
		// Returns null when fixed-MAC mode is off, the MAC is empty, or getRemoteDevice rejects
		// the address format.
		if (BuildCfg.SCAN_Mode_FixMAC) {
			if (!TextUtils.isEmpty(mac)) {
				try {
					L.e("固定MAC地址：" + mac);
					ret = m_btAdapt.getRemoteDevice(mac);
				} catch (Exception e) {
					L.e(e.getMessage()+ "");
					return null;
				}
			}
		}
		return ret;
	}
	
	public void clear() {
		m_bIsOpening = false;
	}
    
	/**
	 * 判断是否是门禁设备
	 * @param device
	 * @return
	 */
	private Boolean IsDoorDevice(BluetoothDevice device) {
		Boolean ret = false;
		String Adr = device.getAddress();
		// Any device whose address contains this fragment is treated as a door, regardless of its
		// name.
		if (Adr.contains("35:80:58:76")) {
			ret = true;
		}
		return ret;
	}
    
	private BroadcastReceiver BT_BroadcastReceiver = new BroadcastReceiver() {  
		@Override  
		public void onReceive(Context context, Intent intent) {  
			String action = intent.getAction();
			if (!m_bIsShaked) {
				return;
			}
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {  //找到设备  
				try{
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (device != null) {
						String str= device.getName() + "|" + device.getAddress();
						// ACTION_FOUND can arrive more than once for one device during a scan; the
						// list check lets only the first one through.
						if (lstDevices.indexOf(str) == -1) {
							lstDevices.add(str);
							L.e(str);
							// A device with no name does not match by name but can still match by
							// address; a null configured name throws and is swallowed by the catch
							// below.
							if (lLingDevice.getName().equalsIgnoreCase(device.getName())||IsDoorDevice(device)) {
								doOnFoundTargetDev(device);
							}
						}
					}
				}catch(Exception e){e.printStackTrace();}
				
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {  //开始扫描 			
				L.e("BluetoothAdapter.ACTION_DISCOVERY_STARTED");
				
				//启动超时处理线程
				startScanTimerThread();
				
				m_bStartDisc = true;
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				L.e("BluetoothAdapter.ACTION_DISCOVERY_FINISHED");
				// Because our own cancelDiscovery clears m_bStartDisc, only a scan that ran to its
				// natural end without a match reports failure here.
				if (m_bStartDisc) {
					if (!m_bFoundDevice) {
						L.e("蓝牙搜索完成,且未发现蓝牙设备!!!");
						onDeviceNotFound();
					}
					m_bStartDisc = false;
				}
			}
			else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					switch (device.getBondState()) {
					case BluetoothDevice.BOND_BONDED:
						L.e(device.toString() + " - 完成配对");
						// Bonding finished, so the flow goes back through startOpenDoor, which
						// connects to m_FoundDevice.
						startOpenDoor();
						break;
					case BluetoothDevice.BOND_BONDING:
						L.e(device.toString() + " - 正在配对......");
						break;
					default:
						break;
					}
				}
			}
			else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
			}
			else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				switch (state) {
				case BluetoothAdapter.STATE_OFF:
					L.e("ACTION_STATE_CHANGED:  STATE_OFF");
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					L.e("ACTION_STATE_CHANGED:  STATE_TURNING_ON");
					break;
				case BluetoothAdapter.STATE_ON:
					L.e("ACTION_STATE_CHANGED:  STATE_ON");
					if (m_bIsWaittingBTOpen && isOpened()) {
						// 蓝牙设备已经打开
						m_bIsWaittingBTOpen = false;	            	
						doOnBTOpened();
					}
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					L.e("ACTION_STATE_CHANGED:  STATE_TURNING_OFF");
					break;
				default:
					break;
				}
			}
			else if (ACTION_PAIRING_REQUEST.equals(action)) {
				// 输入Pin密码
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				}
				else if (device.equals(m_FoundDevice)) {
					try {
				        L.e("进入ACTION_PAIRING_REQUEST 处理过程");
				        BT_ClsUtils.setPin(device.getClass(), device, "1234"); 
				        BT_ClsUtils.cancelPairingUserInput(device.getClass(),device);   
			        } 
					catch (Exception e) {
			        	  Toast.makeText(context, "请求配对错误...", 1000).show();
			        }
				}	
			}  
		}  
	};

	public void startScanTimerThread(){
		// Stopping any previous timer first keeps at most one timeout thread referenced at a time.
		stopScanTimerThread(); 
		if (m_ScanTimeOutThread == null) {
			L.e("开始蓝牙搜索超时检测线程");
			m_ScanTimeOutThread = new ScanTimeout_Thread(BT_Helper.this);
			m_ScanTimeOutThread.start();
		}
	}

	
	public void stopScanTimerThread() {
		if (m_ScanTimeOutThread!= null) {
			L.e("结束蓝牙搜索超时检测线程");
			// Interrupting makes the sleep throw InterruptedException, so that thread ends without
			// calling doOnScanTimeout.
			m_ScanTimeOutThread.interrupt();
			m_ScanTimeOutThread = null;
		}
	}
	
	  /**
	   * Sleeps MAX_SCANTIME and then reports a timeout, unless interrupted first by
	   * stopScanTimerThread.
	   */
	  class ScanTimeout_Thread extends Thread{  
		private BT_Helper m_Helper;
		  
        public ScanTimeout_Thread (BT_Helper value){  
        	m_Helper = value;
        }  
        @Override  
        public void run() {  
            try {  
                Thread.sleep(MAX_SCANTIME);  
                // 等待结束后按超时处理
                m_Helper.doOnScanTimeout();
            } catch (InterruptedException e) {
 
            }  
        }  
    } 
}
