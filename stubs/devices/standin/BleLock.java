/*
 * Stand-in for a V3 lock's Bluetooth LE radio (a device, not rebuilt here). It plays a lock from
 * its MAC: while in range it advertises as "LL" + its device name (derived as the SDK derives it)
 * to every LE scan in progress, with a negative RSSI; it takes GATT connections to its MAC and
 * offers one service with a read and a write characteristic; it checks the open pack written to it
 * (MethodUtils.getV3OpenDoorPack) against its own serial and answers the read with 0x06 (opened)
 * or a refusal frame. ShadowLockGatt hands it the writes.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.ralrelia.lling.factory.SeriCodeV3Parse;
import com.ralrelia.lling.model.SeriCodeModel;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleLock implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

	private static final Map<String, BleLock> IN_RANGE = new ConcurrentHashMap<String, BleLock>();

	private final SeriCodeModel serial;
	private final int rssi;
	private final ExecutorService radio = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "BLE_LOCK_RADIO");
		t.setDaemon(true);
		return t;
	});
	private BluetoothGattCharacteristic readCharacteristic;

	public BleLock(String mac, int rssi) throws Exception {
		this.serial = new SeriCodeV3Parse().parseFromMac(2, mac);
		this.rssi = rssi;
	}

	public String serialCode() {
		return serial.getSeriCode();
	}

	public String advertisedName() {
		return "LL" + serial.getDeviceName();
	}

	static BleLock at(String mac) {
		return IN_RANGE.get(mac);
	}

	public void comeIntoRange() {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		final BluetoothDevice device = adapter.getRemoteDevice(serial.getMac());
		shadowOf(device).setName(advertisedName());
		shadowOf(device).setGattConnectionInterceptor(this);
		IN_RANGE.put(serial.getMac(), this);
		final byte[] name = advertisedName().getBytes();
		final byte[] record = new byte[name.length + 2];
		record[0] = (byte) (name.length + 1);
		record[1] = 0x09;
		System.arraycopy(name, 0, record, 2, name.length);
		Thread advertiser = new Thread(() -> {
			while (IN_RANGE.get(serial.getMac()) == this) {
				try {
					for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
						scan.onLeScan(device, rssi, record);
					}
					Thread.sleep(100);
				} catch (Exception e) {
					// a scan started or stopped meanwhile: advertise again on the next tick
				}
			}
		}, "BLE_LOCK_ADVERTISER");
		advertiser.setDaemon(true);
		advertiser.start();
	}

	public void goOutOfRange() {
		IN_RANGE.remove(serial.getMac());
	}

	@Override
	public void onNewGattConnection(final BluetoothGatt gatt) {
		BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		readCharacteristic = new BluetoothGattCharacteristic(UUID.randomUUID(),
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		service.addCharacteristic(readCharacteristic);
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		shadowOf(gatt).addDiscoverableService(service);
		radio.execute(() -> shadowOf(gatt).notifyConnection(serial.getMac()));
	}

	/** a write from the phone: the lock reads the pack, prepares its answer and acknowledges */
	void receive(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] pack) {
		radio.execute(() -> {
			readCharacteristic.setValue(opens(pack) ? new byte[] {0x06} : LockFirmware.reply(1, serial.getFid()));
			shadowOf(gatt).getGattCallback().onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
		});
	}

	private boolean opens(byte[] pack) {
		String sn = serialCode();
		if (pack == null || pack.length != sn.length() || pack[0] != 0x11) {
			return false;
		}
		for (int i = 1; i < sn.length(); i++) {
			if (pack[i] - i != sn.charAt(i)) {
				return false;
			}
		}
		return true;
	}
}
