/*
 * Opens a SerialLock through BT2OpenOoperator with the devices DeviceVerifyUtils accepts for a
 * key, then repeats with the firmware refusing and with the lock out of range, then with discovery
 * instead of a fixed MAC. BuildCfg.SCAN_Mode_FixMAC and BT_Helper's m_bIsShaked are static and
 * shared, so they are restored in a finally block. A second test sends raw bytes to the serial
 * port through BluetoothAdmin.
 */
package com.talvelio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.ralrelia.lling.factory.SeriCodeFactory;
import com.ralrelia.lling.model.LLingDevice;
import com.talvelio.api.lling.bluetooth.BT2OpenOoperator;
import com.talvelio.api.lling.bluetooth.BluetoothAdmin;
import com.talvelio.api.lling.bluetooth.v2.BT_Helper;
import com.talvelio.api.lling.bluetooth.v2.BuildCfg;
import com.talvelio.api.lling.utils.DeviceVerifyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import standin.SerialLock;

/** Open a lock over classic Bluetooth; send bytes to a device's serial port. */
@RunWith(RobolectricTestRunner.class)
public class ClassicBluetoothTest {

	private static final String MAC = "AA:BB:CC:DD:EE:FF";
	/**
	 * A 26-character fid that the lock holds and that the open frame must carry.
	 */
	private static final String FID = "00117048076065518022161183";

	@Test
	public void opensTheLockOverItsSerialPortOrIsRefusedOrFailsToConnect() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		SerialLock lock = new SerialLock(MAC, FID);
		lock.comeIntoRange();
		// the phone has not cached the lock's service UUIDs
		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).setUuids(null);
		String[] keys = {TestKeys.v3("2AABBCCDDEEFF")};

		Events opened = new Events();
		List<LLingDevice> devices = new DeviceVerifyUtils(app).getValidDevices(keys, true);
		// The last argument comes back as the ":1" in each event.
		BT2OpenOoperator.getSingle(app).start(devices, opened, 1);
		assertEquals(Arrays.asList("connecting:1", "opened:1"), opened.await());
		// Offset 3 skips the head, LEN and CMD bytes that BulidOpenDoorCMD puts in front, so the
		// lock got the fid followed by the timestamp.
		assertTrue(new String(lock.received()).startsWith(FID, 3));

		// The same lock, now refusing: it still connects, then fails with error 4.
		lock.firmware.refuse = true;
		Events refused = new Events();
		BT2OpenOoperator.getSingle(app).start(new DeviceVerifyUtils(app).getValidDevices(keys, true), refused, 1);
		assertEquals(Arrays.asList("connecting:1", "failed:4:1"), refused.await());
		lock.goOutOfRange();

		Events outOfRange = new Events();
		BT2OpenOoperator.getSingle(app).start(new DeviceVerifyUtils(app).getValidDevices(keys, true), outOfRange, 1);
		// Out of range there is no connecting event, only failure 4.
		assertEquals(Arrays.asList("failed:4:1"), outOfRange.await());

		// with no fixed MAC, discovery finds a lock that does not report its name by its address
		String mac = "00:35:80:58:76:01";
		// The SN's last twelve characters are the lock's MAC digits, and the lock's fid is derived
		// from that SN.
		String sn = "2003580587601";
		SerialLock found = new SerialLock(mac, SeriCodeFactory.getSingle().createSeriCodeModel(sn).getFid());
		found.comeIntoRange();
		// Both statics change before start, and the finally block restores them so later tests see
		// the defaults.
		BuildCfg.SCAN_Mode_FixMAC = false;
		BT_Helper.getSingle(app).m_bIsShaked = true;
		try {
			Events discovered = new Events();
			BT2OpenOoperator.getSingle(app).start(new DeviceVerifyUtils(app).getValidDevices(
					new String[] {TestKeys.v3(sn)}, true), discovered, 1);
			Intent intent = new Intent(BluetoothDevice.ACTION_FOUND);
			intent.putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
			// The found broadcast goes out after start, as the discovery result that the opener
			// then connects to.
			app.sendBroadcast(intent);
			assertEquals(Arrays.asList("connecting:1", "opened:1"), discovered.await());
		} finally {
			BuildCfg.SCAN_Mode_FixMAC = true;
			BT_Helper.getSingle(app).m_bIsShaked = false;
			found.goOutOfRange();
		}
	}

	@Test
	public void sendsBytesToTheSerialPort() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		SerialLock device = new SerialLock(MAC, FID);
		device.comeIntoRange();
		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).setUuids(null);

		// Returns true once the send is under way; the loop then polls for up to about 1 second
		// until 5 bytes arrive.
		assertTrue(BluetoothAdmin.getSingle().sendToTargetDevice("LL65518", null, MAC, "HELLO".getBytes()));
		for (int i = 0; i < 50 && device.received().length < 5; i++) {
			Thread.sleep(20);
		}
		// The bytes arrive exactly as sent, with no frame around them.
		assertArrayEquals("HELLO".getBytes(), device.received());
		device.goOutOfRange();
	}
}
