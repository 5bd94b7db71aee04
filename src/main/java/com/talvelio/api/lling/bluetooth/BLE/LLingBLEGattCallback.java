/*
 * Drives one GATT exchange in a fixed order. init splits the payload and stores the listener.
 * Connecting triggers service discovery, and discovery picks the last service and sends the first
 * packet. Each write callback sends the next packet, and after the last write a read is issued
 * whose value is kept in readData. One shared Timer disconnects the link whenever the next
 * callback is late, and the read itself also ends in a disconnect. onConnectionStateChange turns
 * each disconnect into a result or a failure. init must run before connecting, because the
 * discovery and write callbacks use writePacks and packSize.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.SystemClock;

import com.talvelio.api.lling.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs one write-then-read exchange over a single GATT connection. The payload is sent in 20-byte
 * packets, one per write callback, and then one characteristic read is made. On disconnect the
 * listener gets either the read bytes or STATE_READ_FAILD.
 */
@SuppressLint("NewApi")
public class LLingBLEGattCallback extends BluetoothGattCallback {

    /**
     * Consumed from the front: writePacks(gatt) sends element 0 and then removes it, so the list
     * holds only the packets not yet sent.
     */
    private List<byte[]>                writePacks          = null;
    private BluetoothGattService        gattService         = null;
    private BluetoothGattCharacteristic writeGattCharacteristic = null;
    private BluetoothGattCharacteristic readGattCharacteristic  = null;
    /**
     * Stays null until onCharacteristicRead stores the characteristic value; init resets it, so a
     * reused callback starts out as not read.
     */
    private byte[]                      readData       = null;
    /**
     * Only one timer and task exist at a time, because startReadOverTimer stops the current pair
     * before scheduling a new one; each new deadline replaces the old one instead of stacking.
     */
    private Timer                       readOverTimer  = null;
    private TimerTask                   readOverTask   = null;
    /**
     * Set from outside through setConnTimeOut; when true, a connection that arrives late skips
     * service discovery, so no exchange starts.
     */
    private boolean                     isConnTimeOut  = false;
    private boolean                     isConnected    = false;
    private OnBLEStateListener          stateListener  = null;
    /**
     * Counts the packets whose write callback has not arrived yet. It starts at the packet count
     * and drops by one in each onCharacteristicWrite.
     */
    private int                         packSize       = 0;

    public void init(byte[] writeData, OnBLEStateListener stateListener) {
        // For a 45-byte payload this gives packets of 20, 20 and 5 bytes, so packSize is 3;
        // getPackages returns null for null data.
        writePacks = getPackages(writeData, 20);
        this.stateListener = stateListener;
        packSize = writePacks.size();
        readData = null;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        L.i("onConnectionStateChange.status="+newState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            L.i("Connected to GATT server.");
            isConnected = true;
            // 如果连接已超时，不查找服务
            if(!isConnTimeOut) {
                gatt.discoverServices();
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            L.i("Disconnected from GATT server.");
            // readData is set only by onCharacteristicRead, so a disconnect after the read is the
            // normal end. Any earlier disconnect is reported as STATE_READ_FAILD.
            if(readData != null) {
                L.i("开门结束：长度为"+readData.length);
                stateListener.onResult(null, readData);
            } else {
                stateListener.onStateChange(null, BLEAdmin.STATE_READ_FAILD);
                stopReadOverTimer();
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        L.i("onServicesDiscovered");
        // With nothing to write, the link is dropped at once. That ends in STATE_READ_FAILD because
        // readData is still null.
        if(writePacks == null || writePacks.size() == 0) {
            gatt.disconnect();
        } else {
            List<BluetoothGattService> services = gatt.getServices();
            // The last service in the discovered list is taken as the one holding both the write
            // and the read characteristic.
            gattService = services.get(services.size() - 1);
            writeGattCharacteristic = getWriteCharacteristic();
            writePacks(gatt);
            // The first packet gets 4 s for its write callback; otherwise ReadOverTask disconnects
            // and the attempt is reported as STATE_READ_FAILD.
            startReadOverTimer(gatt, 4000);
        }
    }

    /**
     * 获取写的连接特征
     */
    private BluetoothGattCharacteristic getWriteCharacteristic() {
        // With two or more characteristics the second one is used for writing, otherwise the only
        // one; null is returned when the service or its characteristic list is missing or empty.
        if(gattService == null) {
            return null;
        }
        List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
        if(characteristics == null || characteristics.size() == 0) {
            return null;
        }
        for(BluetoothGattCharacteristic s : characteristics) {
            L.i("getWriteCharacteristic s.uuid1=:"+s.getUuid());
        }
        BluetoothGattCharacteristic characteristic = null;
        if(characteristics.size() > 1) {
            characteristic = characteristics.get(1);
        } else {
            characteristic = characteristics.get(0);
        }
        // The default write type is a write with response, and that response produces the
        // onCharacteristicWrite callback that sends the next packet.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        L.i("使用的写的UUID为"+characteristic.getUuid());
        return characteristic;
    }

    /**
     * 获取读的连接特征
     */
    private BluetoothGattCharacteristic getReadCharacteristic() {
        if(gattService == null) {
            return null;
        }
        List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
        if(characteristics == null || characteristics.size() == 0) {
            return null;
        }
        // Reading always uses the first characteristic, which is also the write target when the
        // service has only one characteristic.
        BluetoothGattCharacteristic characteristic = characteristics.get(0);
        return characteristic;
    }

    private void writePacks(BluetoothGatt gatt) {
        L.i("writePacks");
        if(writePacks.size() > 0) {
            // Blocks the calling callback for 50 ms before each packet is written.
            SystemClock.sleep(50);
            if(writeByteData(gatt, writePacks.get(0))) {
                L.i("writeByteData success");
            } else {
                L.i("writeByteData faild");
            }
            // The packet is removed even when writeCharacteristic returned false, so a refused
            // packet is not sent again.
            writePacks.remove(0);
        }
    }

    private boolean writeByteData(BluetoothGatt gatt, byte[] bytes) {
        L.i("writeByteData size:"+bytes.length);
        if(writeGattCharacteristic != null) {
            gatt.setCharacteristicNotification(writeGattCharacteristic, true);
            writeGattCharacteristic.setValue(bytes);
            return gatt.writeCharacteristic(writeGattCharacteristic);
        } else {
            return false;
        }
    }

    /**
     * Copies data into consecutive chunks of packageSize bytes, with a shorter last chunk when the
     * length is not a multiple. Null data or a non-positive size gives null; empty data gives an
     * empty list, which makes discovery disconnect at once.
     */
    private List<byte[]> getPackages(byte[] data, int packageSize) {
        List<byte[]> packages = null;
        if (data != null && packageSize > 0) {
            packages = new ArrayList<byte[]>();
            int i = 0, len = data.length, tempLen = 0;
            byte[] tempByte = null;
            while(i < len) {
                // A full chunk is cut while at least packageSize bytes remain, otherwise the
                // remainder: for 45 bytes the loop reaches i = 40, and the last chunk is 5 bytes.
                if(i + packageSize <= len) {
                    tempByte = new byte[packageSize];
                } else {
                    tempByte = new byte[len - i];
                }
                tempLen = tempByte.length;
                for(int j = 0; j < tempLen; j ++) {
                    tempByte[j] = data[i];
                    i ++;
                }
                packages.add(tempByte);
            }
        }
        return packages;
    }

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		super.onCharacteristicChanged(gatt, characteristic);
	}

	/**
	 * 运用于discoverService之后，和 setCharacteristicNotification方法同时用于读取数据
	 */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        L.i("onCharacteristicRead");
        // The read deadline is cancelled before the value is stored and the link is dropped, so
        // the timer cannot fire a second disconnect.
        stopReadOverTimer();
        // Whatever getValue returns becomes readData; if that is null, the following disconnect is
        // reported as a failure.
        readData  = characteristic.getValue();
        if (readData != null) {
            L.i("onCharacteristicRead.返回读出的值:"+readData.length);
            for (byte b : readData) {
                L.i("recv:" + Integer.toHexString(b & 0xff));
            }
        }
        gatt.disconnect();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        L.i("onCharacteristicWrite.status=" + status);
        byte[] written = characteristic.getValue();
        for (byte b : written) {
            L.i("Write:" + Integer.toHexString(b & 0xff));
        }
        // This write's deadline has been met; a new one is set below only if more work follows.
        stopReadOverTimer();
        packSize--;
        // Example for 3 packets: discovery sends packet 1; callback 1 leaves packSize at 2 and
        // sends packet 2; callback 2 leaves 1 and sends packet 3; callback 3 finds the list empty
        // and packSize at 0, so the read starts.
        if(writePacks.size() > 0) {
            writePacks(gatt);
            // Each later packet gets 2 s for its own write callback.
            startReadOverTimer(gatt, 2000);
        } else if(packSize == 0) {	//执行开门动作：读数据
            L.i("开始读");
            readGattCharacteristic = getReadCharacteristic();
            // The read is requested before notification is enabled, and its reply arrives in
            // onCharacteristicRead.
            gatt.readCharacteristic(readGattCharacteristic);
            gatt.setCharacteristicNotification(readGattCharacteristic, true);
            // The reply gets 6 s. If it does not arrive, the timer disconnects, which is reported
            // as STATE_READ_FAILD.
            startReadOverTimer(gatt, 6000);
        }
    }

    private void startReadOverTimer(BluetoothGatt gatt, long delay) {
        stopReadOverTimer();
        readOverTimer = new Timer("TIMER_BLE_READ_TIMEOUT");
        readOverTask = new ReadOverTask(gatt);
        readOverTimer.schedule(readOverTask, delay);
    }

    /**
     * Does nothing when no timer is running, so it can be called at any stage.
     */
    private void stopReadOverTimer() {
        if(readOverTimer != null) {
            readOverTimer.purge();
            readOverTimer.cancel();
            readOverTimer = null;
            readOverTask.cancel();
            readOverTask = null;
        }
    }

    private class ReadOverTask extends TimerTask {
        BluetoothGatt gatt = null;

        private ReadOverTask(BluetoothGatt gatt) {
            this.gatt = gatt;
        }

        @Override
        public void run() {
            // The task only disconnects; the failure is reported by onConnectionStateChange once
            // the link drops with readData still null.
            if(null != gatt) {
                L.i("主动断开");
                gatt.disconnect();
            }
        }
    }

    public boolean isConnTimeOut() {
        return isConnTimeOut;
    }

    public void setConnTimeOut(boolean isConnTimeOut) {
        this.isConnTimeOut = isConnTimeOut;
    }

    public boolean isConnected() {
        return isConnected;
    }

}
