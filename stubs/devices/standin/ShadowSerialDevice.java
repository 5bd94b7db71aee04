/*
 * Stand-in for the phone's classic Bluetooth where Robolectric has no answer: an insecure RFCOMM
 * socket to a device is a new socket each time (Robolectric's secure one is one shared socket), and
 * one to a stand-in serial lock in range is connected to that lock; one to a device with no serial
 * lock in range fails to connect with an IOException, as a phone's does.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowSerialDevice extends ShadowBluetoothDevice {

	@RealObject private BluetoothDevice device;

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		SerialLock lock = SerialLock.at(device.getAddress());
		if (lock != null) {
			lock.serve(socket);
		} else {
			// Robolectric's socket throws the connect exception once it is closed
			shadowOf(socket).setConnectException(new IOException("no serial port in range: " + device.getAddress()));
			socket.close();
		}
		return socket;
	}
}
