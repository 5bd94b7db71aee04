/*
 * Stand-in for a lock's WiFi side (a device, not rebuilt here). A V2 lock runs an access point
 * "LLING" + its device name with the password A12345678 and a WebSocket server on its DHCP gateway
 * (127.0.0.2, loopback), port 7681, that answers open commands through LockFirmware. A V3 lock runs
 * an access point "LL" + its device name whose password is its serial code, less the type, reversed.
 * ShadowPhoneWifi shows the access points in range to the phone's scans and joins them.
 */
package standin;

import android.net.wifi.ScanResult;

import com.ralrelia.lling.factory.SeriCodeFactory;
import com.ralrelia.lling.model.SeriCodeModel;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class WifiLock {

	public static final String GATEWAY = "127.0.0.2";
	public static final int PORT = 7681;

	static final Map<String, WifiLock> IN_RANGE = new ConcurrentHashMap<String, WifiLock>();

	private final SeriCodeModel serial;
	private final boolean v2;
	private final int level;
	private final LockFirmware firmware;
	private WebSocketServer server;

	private WifiLock(String sn, boolean v2, int level) throws Exception {
		this.serial = SeriCodeFactory.getSingle().createSeriCodeModel(sn);
		this.v2 = v2;
		this.level = level;
		this.firmware = new LockFirmware(serial.getFid());
	}

	public static WifiLock v2(String sn, int level) throws Exception {
		return new WifiLock(sn, true, level);
	}

	public static WifiLock v3(String sn, int level) throws Exception {
		return new WifiLock(sn, false, level);
	}

	public String ssid() {
		return (v2 ? "LLING" : "LL") + serial.getDeviceName();
	}

	boolean accepts(String preSharedKey) {
		String password = v2 ? "A12345678"
				: new StringBuilder(serial.getSeriCode().substring(1)).reverse().toString();
		return ("\"" + password + "\"").equals(preSharedKey);
	}

	ScanResult scanResult() {
		ScanResult result = new ScanResult();
		result.SSID = ssid();
		result.BSSID = serial.getMac().toLowerCase();
		result.capabilities = "[WPA2-PSK-CCMP][ESS]";
		result.level = level;
		result.frequency = 2412;
		return result;
	}

	public void comeIntoRange() throws InterruptedException {
		if (v2) {
			final CountDownLatch started = new CountDownLatch(1);
			server = new WebSocketServer(new InetSocketAddress(GATEWAY, PORT)) {
				@Override
				public void onOpen(WebSocket conn, ClientHandshake handshake) {
				}

				@Override
				public void onClose(WebSocket conn, int code, String reason, boolean remote) {
				}

				@Override
				public void onMessage(WebSocket conn, String message) {
					byte[] frame = message.getBytes();
					conn.send(firmware.answer(frame, frame.length));
				}

				@Override
				public void onMessage(WebSocket conn, ByteBuffer message) {
					byte[] frame = new byte[message.remaining()];
					message.get(frame);
					conn.send(firmware.answer(frame, frame.length));
				}

				@Override
				public void onError(WebSocket conn, Exception ex) {
				}

				@Override
				public void onStart() {
					started.countDown();
				}
			};
			server.setReuseAddr(true);
			server.start();
			started.await(5, TimeUnit.SECONDS);
		}
		IN_RANGE.put(ssid(), this);
	}

	public void goOutOfRange() throws InterruptedException {
		IN_RANGE.remove(ssid());
		if (server != null) {
			server.stop(1000);
			server = null;
		}
	}
}
