/*
 * Stand-in for the phone's GATT client where Robolectric's ShadowBluetoothGatt does not answer as
 * a radio does: a characteristic written to a stand-in lock in range goes to that lock, which
 * acknowledges it later from its own radio thread (onCharacteristicWrite), as a real link does.
 * A link drops once and says so once: a disconnect made while another is still being reported
 * waits for it and then finds the link down.
 */
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowLockGatt extends ShadowBluetoothGatt {

	@RealObject private BluetoothGatt gatt;

	@Implementation(minSdk = Build.VERSION_CODES.O)
	@Override
	protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		BleLock lock = BleLock.at(gatt.getDevice().getAddress());
		if (lock == null) {
			return super.writeCharacteristic(characteristic);
		}
		lock.receive(gatt, characteristic, characteristic.getValue());
		return true;
	}

	@Implementation
	@Override
	protected synchronized void disconnect() {
		super.disconnect();
	}
}
