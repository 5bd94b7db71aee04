/*
 * Sends a byte payload to a Bluetooth device, chosen by MAC address, over an insecure RFCOMM
 * socket on the default adapter. sendToTargetDevice is the main path: check the adapter, resolve
 * the device and open the socket in connectBluetooth, write in sendData, then closeSocket. The
 * device, socket and timing fields are shared instance state, so one instance handles only one
 * connection at a time. readBluetoothSocket reads a reply from whatever socket is current.
 */
package com.talvelio.api.lling.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.text.TextUtils;

import com.talvelio.api.lling.utils.L;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothAdmin {
	private static final String SerialPortServiceClass_UUID = "00001101-0000-1000-8000-00805f9b34fb";
	private static BluetoothAdmin instance = new BluetoothAdmin();
	private BluetoothAdapter bluetoothAdapter = null;
	private UUID uuid = null;

	public BluetoothAdmin() {
		// getDefaultAdapter returns null on hardware without Bluetooth; isBluetoothUsable guards
		// against that case.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		uuid = UUID.fromString(SerialPortServiceClass_UUID);
	}

	public static BluetoothAdmin getSingle() {
		return instance;
	}

	/**
	 * Does nothing without an adapter. BluetoothAdapter.enable only starts the switch-on and
	 * returns before it completes.
	 */
	private void setBluetoothEnable(boolean enable) {
		if (isBluetoothUsable()) {
			if (enable) {
				bluetoothAdapter.enable();
			} else {
				bluetoothAdapter.disable();
			}
		}
	}

	private boolean getBluetoothEnable() {
		if (isBluetoothUsable()) {
			return bluetoothAdapter.isEnabled();
		}
		return false;
	}

	@SuppressLint("NewApi")
	private BluetoothDevice getTargetDevice(String devMac) {
		L.i("getTargetDevice:" + devMac);
		BluetoothDevice d = null;
		if (!TextUtils.isEmpty(devMac)) {
			currentTime = getCurrentMills();
			try {
				d = bluetoothAdapter.getRemoteDevice(devMac);

				ParcelUuid[] uuids = d.getUuids();
				if (null != uuids) {
					L.i("uuids.len=" + uuids.length);
					for (ParcelUuid uuid : uuids) {
						L.i("uuid=" + uuid.toString());
					}
				} else {
					L.i("uuids = null");
				}

			} catch (IllegalArgumentException e) {
				L.e(e.getMessage());
			}

			L.i("获取设备时间：" + (getCurrentMills() - currentTime));
		}
		return d;
	}

	@SuppressLint("NewApi")
	private boolean getTargetSocket(BluetoothDevice device) throws IOException {
		boolean ret = false;
		if (null != socket) {
			closeSocket();
		}

		if (null != device) {
			try {
				ParcelUuid[] parcelUuids = device.getUuids();
				if (null != parcelUuids) {
					L.i("ParcelUuid.uuid1=" + parcelUuids.length);
					for (ParcelUuid parcelUuid : parcelUuids) {
						L.i("ParcelUuid.uuid1=" + parcelUuid.toString());
					}
				}

				L.i("创建非安全通道Socket方法");
				socket = device.createInsecureRfcommSocketToServiceRecord(uuid);// 创建客户端Socket对象
				if (null != socket) {
					ret = true;
				}
			} catch (IllegalArgumentException e) {
				L.i("getClientSocket 失败　:　IllegalArgumentException :" + e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				L.i("getClientSocket 失败　:　Exception :" + e.getMessage());
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * 向蓝牙串口发送数据
	 * 
	 * @param name
	 * @param pwd
	 * @param devMac
	 * @param data
	 * 
	 * @return
	 */
	public boolean sendToTargetDevice(String name, String pwd, String devMac, byte[] data) {
		// While the adapter is off, this call only requests enabling and fails; the caller has to
		// try again once it is on.
		if (!getBluetoothEnable()) {
			setBluetoothEnable(true);
			return false;
		}

		if (!connectBluetooth(name, pwd, devMac)) {
			return false;
		}

		SystemClock.sleep(10);
		if (!sendData(data)) {
			return false;
		}

		L.i("写数据成功!");
		// The socket is closed only after a successful write; sendData closes it itself on an
		// IOException.
		closeSocket();

		return true;
	}

	private BluetoothDevice device = null;
	private BluetoothSocket socket = null;

	private long getCurrentMills() {
		return System.currentTimeMillis();
	}

	long currentTime = 0;

	/**
	 * 连接到指定MAC的蓝牙设备
	 * 
	 * @param ssid
	 * @param pwd
	 * @param devMac
	 * @return
	 */
	@SuppressLint("NewApi")
	public boolean connectBluetooth(String ssid, String pwd, String devMac) {
		device = getTargetDevice(devMac);

		if (null != device) {
			try {
				// socket.connect blocks until the link is up or throws IOException. On failure the
				// socket is closed but stays in the field until the next getTargetSocket replaces
				// it.
				if (!getTargetSocket(device))
					return false;

				currentTime = getCurrentMills();

				socket.connect();

				L.i("SOCKET连接结束,耗时：" + (getCurrentMills() - currentTime));

				return true;
			} catch (IOException e) {
				e.printStackTrace();
				try {
					socket.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				return false;
			}
		} else {
			L.i("connectBluetooth null == device");
			return false;
		}
	}

	/**
	 * Set true only by sendData when it finds a connected socket, and false by closeSocket.
	 */
	private boolean isConnected = false;

	public boolean isConnected() {
		return isConnected;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	/**
	 * 发送数据
	 * 
	 * @param data
	 * @return
	 */
	@SuppressLint("NewApi")
	public boolean sendData(byte[] data) {
		// Writes the whole array in one call; returns false without writing when there is no
		// connected socket.
		if (null != socket && socket.isConnected()) {
			isConnected = true;

			try {
				OutputStream out = socket.getOutputStream();
				out.write(data, 0, data.length);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				closeSocket();
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 关闭SOCKET
	 */
	public void closeSocket() {
		// A socket that is not connected is left in place. The 500 ms sleep happens after the
		// close, while the socket's lock is still held.
		if (null != socket && socket.isConnected()) {
			try {
				isConnected = false;
				synchronized (socket) {
					socket.close();
					socket = null;
					SystemClock.sleep(500);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Makes at most two reads and stops after the first one that returns bytes, sleeping 500 ms
	 * after each. If the first read returns 12 bytes, one pass runs and a 12-byte array comes
	 * back. Only one successful read is copied, so 256 bytes always fit. Returns null when there
	 * is no socket or its stream cannot be opened; a read exception returns the bytes gathered so
	 * far.
	 */
	public byte[] readBluetoothSocket() {

		if (null == socket)
			return null;

		int nResultLen = 0;

		byte[] buffer = new byte[256];
		byte[] tempBytes = new byte[256];

		InputStream in = null;
		int count = 0, reads = 0;

		try {
			in = socket.getInputStream();
			try {
				while (nResultLen <= 0 && reads < 2) {
					nResultLen = in.read(tempBytes);
					if (nResultLen > 0) {
						System.arraycopy(tempBytes, 0, buffer, count, nResultLen);
						count += nResultLen;
					}

					reads++;
					SystemClock.sleep(500);
				}
			} catch (Exception e) {
				L.i("读异常");
				L.i(e.getMessage());
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					L.i("读异常");
					L.i(e.getMessage());
				}
			}
		} catch (IOException e1) {

			return null;
		}

		byte[] resultBytes = new byte[count];
		System.arraycopy(buffer, 0, resultBytes, 0, count);
		L.i("readBluetoothSocket.len=" + resultBytes.length);
		return resultBytes;
	}

	public boolean isBluetoothUsable() {
		if (null != bluetoothAdapter) {
			return true;
		}
		return false;
	}
}
