/*
 * Runs Bluetooth door-opening attempts through one shared instance. start scans on the main-thread
 * Handler with a NearPriorScanCallBack. Its found listener stops the scan, prepares BLEAdmin with
 * the door's open packet and posts the write. A per-device OnBLEStateListener turns the reply into
 * onOpenSuccess or onOpenFaild on the OpenDoorStateListener. Both onSuccess and onFaild call
 * cancel, which posts admin.release to the same Handler. The failure codes are 3 when Bluetooth is
 * off, 4 for a communication or authentication failure, 5 when no device was found and 6 when the
 * scan could not start.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.talvelio.api.lling.OpenDoorStateListener;
import com.talvelio.api.lling.bluetooth.IBTOpenOperator;
import com.talvelio.api.lling.utils.Constants;
import com.talvelio.api.lling.utils.L;
import com.talvelio.api.lling.utils.MethodUtils;
import com.ralrelia.lling.model.LLingDevice;

import java.util.List;

@SuppressLint("NewApi")
public class SimpleBLEOpenOperator extends IBTOpenOperator {
    /**
     * Created by the first getSingle call with a non-null Context; later calls return it and
     * ignore their Context.
     */
    private static SimpleBLEOpenOperator     instance                  = null; // 单例模式

    private BLEAdmin                   admin = null;
    private BluetoothDevice            targetBLEDevice;
    private LLingDevice                targetLLingDevice = null;
    private OpenDoorStateListener       btStateListener          = null;
    private NearPriorScanCallBack.OnNearPriorOnFoundListener nearPriorOnFoundListener = null;
    /**
     * Bound to the main looper, so scanning, writing and release run on the main thread in the
     * order they were posted.
     */
    private Handler                    handler            = null;

    private SimpleBLEOpenOperator(Context context) {
        super(context);
        admin = new BLEAdmin(context);
        handler = new Handler(context.getMainLooper());
        nearPriorOnFoundListener = new NearPriorScanCallBack.OnNearPriorOnFoundListener() {
            @Override
            public void onFound(LLingDevice bluetoothDeviceDesc, BluetoothDevice bluetoothDevice) {
                L.i("结束扫描：" + System.currentTimeMillis());
                admin.stopLEScan();

                // A null result from the scan callback, whether from the timeout or from a
                // non-positive scan count, is failure 5.
                if(null == bluetoothDeviceDesc || bluetoothDevice == null) {
                    L.i("null == deviceDesc");
                    onFaild(5, null, "没有搜索到设备!");
                } else {
                    targetLLingDevice = bluetoothDeviceDesc;
                    // The device is looked up again by its address through BLEAdmin instead of the
                    // scanned object being used directly.
                    targetBLEDevice = admin.getRemoteDevice(bluetoothDevice.getAddress());

                    SimpleBLEOpenOperator.this.onFound(bluetoothDeviceDesc);
                    // 获取写数据包
                    admin.initData(targetBLEDevice,
                            MethodUtils.getV3OpenDoorPack(bluetoothDeviceDesc.getSNCode()),
                            getBLEStateListener(bluetoothDeviceDesc));
                    // The write is posted to the handler, so it runs after the current callback
                    // returns.
                    doOpenDoor(targetLLingDevice, targetBLEDevice, 0);
                }
            }
        };
    }

    public static SimpleBLEOpenOperator getSingle(Context context) {
        // A null Context just returns the current instance, which is null if none has been created
        // yet.
        if(context != null && instance == null) {
            synchronized (SimpleBLEOpenOperator.class) {
                if(context != null && instance == null) {
                    instance = new SimpleBLEOpenOperator(context);
                }
            }
        }
        return instance;
    }

    // 执行开门动作
    private boolean doOpenDoor(LLingDevice deviceDesc, BluetoothDevice bluetoothDevice, int state) {
        // 启动写数据
        handler.post(new Runnable() {
            @Override
            public void run() {
                admin.writeData();
            }
        });
        return true;
    }

    
    /***************************************************************************
     * 成功|失败回调
     */
    private void onFaild(int errCode, LLingDevice deviceDesc, String reason) {
        // key and sn stay null when no device is known, as for the failures that happen before a
        // device is found.
        if(null != btStateListener) {
            String key = null;
            String sn  = null;
            if(deviceDesc != null) {
                key = deviceDesc.getKey();
                sn  = deviceDesc.getSNCode();
            }
            btStateListener.onOpenFaild(errCode, Constants.OPENDOOR_TYPE_BLUETOOTH, key, sn, reason);
        }
        cancel();
    }

    private void onSuccess(LLingDevice deviceDesc) {
        if(null != btStateListener) {
            // Needs a non-null device; onResult always passes the device its listener was built
            // for.
            btStateListener.onOpenSuccess(deviceDesc.getKey(), deviceDesc.getSNCode(), Constants.OPENDOOR_TYPE_BLUETOOTH);
        }
        cancel();
    }

    private void onFound(LLingDevice deviceDesc) {
        if(null != btStateListener) {
            btStateListener.onFoundDevice(deviceDesc.getKey(), deviceDesc.getSNCode(), Constants.OPENDOOR_TYPE_BLUETOOTH);
        }
    }

    // 获取向某台指定设备写数据的监听器
    private OnBLEStateListener getBLEStateListener(final LLingDevice deviceDesc) {
        return new OnBLEStateListener() {

            @Override
            public void onStateChange(BluetoothDevice device, int state) {
                // A failed connection and a failed exchange both end the attempt as failure 4.
                // Other states, such as STATE_CONNECTING, are ignored.
                switch (state) {
                    case BLEAdmin.STATE_CONN_FAILD:
                    case BLEAdmin.STATE_READ_FAILD:
                        L.d("******************statu="+state);
                        onFaild(4, deviceDesc, "数据通信失败！");
                        break;
                    default:
                        break;
                }
            }
            // 根据读出的数据判断鉴权结果
            @Override
            public void onResult(BluetoothDevice bluetoothDevice, byte[] result) {
                // The raw reply is filtered by MethodUtils.filterWXPackage before it is checked
                // against the device's SN; any reply that isOpenSuccess rejects becomes failure 4
                // with the authentication reason.
                byte[] reply = MethodUtils.filterWXPackage(result);
                if(MethodUtils.isOpenSuccess(deviceDesc.getSNCode(),reply)){
                    onSuccess(deviceDesc);
                } else {
                    onFaild(4, deviceDesc, "鉴权失败");
                }
            }
        };
    }

    @Override
    public void start(final List<LLingDevice> deviceDescs, OpenDoorStateListener btStateListener,
            int maxAutoConn) {
        // The listener field is replaced on each start, so results from an earlier attempt that is
        // still running go to the new listener.
        this.btStateListener = btStateListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                L.i("开始扫描："+System.currentTimeMillis());
                if (admin.isEnable()) {
                    // 启动扫描开门
                    boolean isScan = admin.startLeScan(new NearPriorScanCallBack(deviceDescs, nearPriorOnFoundListener, 3));
                    if (!isScan) {
                        onFaild(6, null, "蓝牙启动扫描失败");
                    }
                } else {
                    // The failure is reported before Bluetooth is asked to turn on, so this
                    // attempt does not wait for it to be enabled.
                    onFaild(3, null, "蓝牙打开失败!");
                    admin.openBT();
                }
            }
        });
    }

    @Override
    public void cancel() {
        L.i("蓝牙被cancel");
        // Posted rather than run directly, so release happens after any work already queued on the
        // handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                admin.release();
            }
        });
    }

}
