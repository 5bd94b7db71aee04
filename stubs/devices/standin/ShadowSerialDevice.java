/*
 * Stand-in for the phone's classic Bluetooth where Robolectric has no answer: an insecure RFCOMM
 * socket to a device is a new socket each time (Robolectric's secure one is one shared socket), and
 * one to a stand-in serial lock in range is connected to that lock.
 */
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowSerialDevice extends ShadowBluetoothDevice {

	@RealObject private BluetoothDevice device;

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		SerialLock lock = SerialLock.at(device.getAddress());
		if (lock != null) {
			lock.serve(socket);
		}
		return socket;
	}
}
