/*
 * Stand-in for a lock's classic Bluetooth serial port (a device, not rebuilt here). At its MAC it
 * offers the serial port profile; on a connection it reads what the phone writes, answers an open
 * command through LockFirmware and then closes its side; whatever it received stays readable.
 * ShadowSerialDevice hands it the phone's sockets.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import com.talvelio.ddkm.protocol.JniOpenDoorProtocol;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SerialLock {

	private static final Map<String, SerialLock> IN_RANGE = new ConcurrentHashMap<String, SerialLock>();

	private final String mac;
	public final LockFirmware firmware;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	public SerialLock(String mac, String fid) {
		this.mac = mac;
		this.firmware = new LockFirmware(fid);
	}

	static SerialLock at(String mac) {
		return IN_RANGE.get(mac);
	}

	public void comeIntoRange() {
		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setUuids(
				new ParcelUuid[] {ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB")});
		IN_RANGE.put(mac, this);
	}

	public void goOutOfRange() {
		IN_RANGE.remove(mac);
	}

	public synchronized byte[] received() {
		return received.toByteArray();
	}

	void serve(BluetoothSocket socket) {
		final ShadowBluetoothSocket port = Shadow.extract(socket);
		Thread serial = new Thread(() -> {
			byte[] buffer = new byte[512];
			int count = 0;
			try (InputStream in = port.getOutputStreamSink(); OutputStream out = port.getInputStreamFeeder()) {
				int read;
				while ((read = in.read(buffer, count, buffer.length - count)) > 0) {
					synchronized (this) {
						received.write(buffer, count, read);
					}
					count += read;
					if (count > 2 && (buffer[0] & 0xff) == JniOpenDoorProtocol.HEAD && count >= (buffer[1] & 0xff) + 3) {
						out.write(firmware.answer(buffer, count));
						out.flush();
						return;
					}
				}
			} catch (Exception e) {
				// the phone closed the connection
			}
		}, "SERIAL_LOCK_PORT");
		serial.setDaemon(true);
		serial.start();
	}
}
