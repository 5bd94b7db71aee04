/*
 * Wraps one RFCOMM client connection to a door device. getClientSocket creates an insecure socket
 * to the Serial Port Profile UUID and caches its streams. tryConnectSocket then blocks until
 * connected, writeData sends a packet built by getLODPack, and readResult collects the reply.
 * getClientSocket and closeSocket synchronize on a static lock shared by all instances.
 */
package com.talvelio.api.lling.bluetooth.v2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import com.talvelio.api.lling.utils.L;
import com.talvelio.ddkm.protocol.JniOpenDoorProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BT_Socket {

	private static final String TAG = BT_Socket.class.getCanonicalName();
	private BluetoothSocket m_Socket = null;
	private BluetoothDevice m_btDev;
	
    /**
     * Standard Serial Port Profile UUID; getClientSocket connects to this one.
     */
    public static final String SerialPortServiceClass_UUID_DEFAULT = "00001101-0000-1000-8000-00805F9B34FB";
	public static final String SerialPortServiceClass_UUID_WX      = "e5b152ed-6b46-09e9-4678-665e9a972cbc";
	public static int RESULT_SUCCESS  =  1  ;
	public static int RESULT_FAILED   = -1  ;
	public static int RESULT_NODOOR   =  0  ;

	public BT_Socket(BluetoothDevice value) {
		m_btDev = value;
	}
	
	
	@SuppressLint("NewApi")
	public Boolean getClientSocket() {
		Boolean ret  = false;
		// Any earlier socket is closed first, so each call yields a fresh, unconnected socket.
		if (m_Socket != null) {
			closeSocket();
		}
		if (m_btDev != null) {
			synchronized (locker) {
				try {	
					if (m_Socket == null) {
						UUID uuid = null;
						
						
						L.e("使用SPP_UUID 创建非安全连接");
						uuid = UUID.fromString(SerialPortServiceClass_UUID_DEFAULT);
						// Insecure RFCOMM uses no authenticated link key, so the connection does
						// not depend on prior pairing.
						BluetoothSocket socket = m_btDev.createInsecureRfcommSocketToServiceRecord(uuid);

						// The cached service UUIDs are only logged for diagnostics and may be
						// null.
						ParcelUuid[] uuids = m_btDev.getUuids();
						if (uuids != null) {
							L.i("******UUIDS.len=" + uuids.length);
							for (ParcelUuid u : uuids) {
								L.i("********" + u.getUuid().toString());
							}
						}
						m_Socket = socket;
						// Streams are taken before connect(); writes through them cannot succeed
						// until tryConnectSocket returns true.
						socketOutStream = m_Socket.getOutputStream();
						socketInputStream = m_Socket.getInputStream();
					}
					ret =  (m_Socket != null);	
				} catch (IllegalArgumentException e) {
					L.e("getClientSocket 失败　:　IllegalArgumentException :" + e.getMessage());
					e.printStackTrace();
				} catch (Exception e) {
					L.e("getClientSocket 失败　:　Exception :" + e.getMessage());
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	/*
	 * 关闭蓝牙连接
	 */
	public void closeSocket() {
		synchronized (locker) {
			if (m_Socket != null) {
				try {	
					L.e("关闭蓝牙Socket...");
					m_Socket.close();					
				}
				catch (IOException e) {
					L.e("关闭蓝牙Socket IOException");
					e.printStackTrace();
				}
				catch (Exception e) {
					L.e("关闭蓝牙Socket Exception");
					e.printStackTrace();
				}
				// 一定要把Socket设置为NULL
				m_Socket = null;
			}
		}
	}
	
	/*
	 * 尝试连接蓝牙
	 */
	@SuppressLint("NewApi")
	public boolean tryConnectSocket() {
		boolean ret = false;
		if (m_Socket != null) {
			try {	
				L.e("开始连接蓝牙Socket...");
				// Blocks until the connection succeeds or throws; on failure the socket stays
				// assigned and must be closed by the caller.
				m_Socket.connect();	
		    	L.e("连接蓝牙Socket成功.");
		    	ret = true;
			}
			catch (IOException e) {
		    	L.e("连接蓝牙Socket失败 : " + e.getMessage());
				e.printStackTrace();
			}
			catch (Exception e) {
				L.e("连接蓝牙Socket失败 : " + e.getMessage());
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/*
	 * 返回读取的数据包，否则返回空
	 */
	public byte[] readResult() {
		// Reads chunks into a 256-byte buffer until at least 70 bytes have arrived or the stream
		// ends. For example, reads of 40 and then 35 bytes give a total of 75, which is at least
		// 70, so 75 bytes are returned. Returns null on IOException. The input stream is closed
		// afterwards.
		byte[] results=null;
		byte[] buffer=new byte[256];
		byte[] tempBytes = new byte[256];
		int temLength=0;
		int position=0;
		int readLen=0;
		int resultLength=0;
		int nCurSLen = 70;
		InputStream in=null;
		try {
			// 获取sock的输入流
			 in= m_Socket.getInputStream();
			while(readLen!=-1) {
				// Each read is limited to the space left in buffer, so the copy below cannot
				// overrun it.
				readLen = in.read(tempBytes, 0, Math.min(tempBytes.length, buffer.length - resultLength));
				if (readLen > 0) {
					temLength += readLen;
					System.arraycopy(tempBytes, 0, buffer,
							resultLength, readLen);
					if (temLength >= nCurSLen) {
						break;
					}
					resultLength = resultLength + readLen;
				}
			}
			results=new byte[temLength];
			System.arraycopy(buffer, position,
					results, 0, temLength);
		} catch (IOException e) {
			L.e("sendOpenDoorCmd 失败　：IOException:" + e.getMessage());
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return results;
	}
	
	/**
	 * Static, so socket creation and closing are serialized across all BT_Socket instances.
	 */
	static Object locker = new Object();
	
	private  OutputStream socketOutStream = null;
	private  InputStream socketInputStream = null;

	/**
	 * Returns false without writing if no socket or stream exists; any exception or error during
	 * the write also yields false.
	 */
	public boolean writeData(byte[] data) {
		L.e("开门请求");
		if (m_Socket == null) {
			return false;
		}
		try {
			if(socketOutStream==null){
				return false;
			}
			L.e("蓝SOCKET写入数据长度:" + data.length);
			socketOutStream.write(data);
			L.e("发送蓝牙开门请求成功.");
			return true;
		} catch (IOException e) {
			L.e("sendOpenDoorCmd 失败　：IOException:" + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			L.e("发送蓝牙开门请求失败..." + e.getMessage());
		} catch (Throwable e) {
			L.e("发送蓝牙开门请求失败..." + e.getMessage());
		}
		return false;
	}
	
	/*
	 * 构建开门请求数据包
	 */
	public static byte[] getLODPack(String fid) {
		int nPackLen = 0;
		byte[] tempPackBytes = new byte[256];
		byte[] fidByte = fid.getBytes();
		// 构建开门命令
		nPackLen = JniOpenDoorProtocol.BulidOpenDoorCMD(fidByte, fidByte.length, tempPackBytes);
		if(nPackLen<=0){
			return null;
		}
		byte[] packBytes = new byte[nPackLen];
		System.arraycopy(tempPackBytes, 0, packBytes, 0, nPackLen);
		return packBytes;
	}
	
}
