/*
 * Brings two BLE locks into range with different signal strengths, runs a BLEAdmin scan and checks
 * that the finished scan reports both by advertised name with the strength each was set up with.
 * The scan callback completes a future that the test waits on for up to 5 seconds.
 */
package com.talvelio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.talvelio.api.lling.bluetooth.BLE.BLEAdmin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.BleLock;

/** A BLE scan reports the devices seen with their signal strengths. */
@RunWith(RobolectricTestRunner.class)
public class BleScanTest {

	@Test
	public void scanReportsEachLockWithItsRssi() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BleLock near = new BleLock("AA:BB:CC:DD:EE:FF", -55);
		BleLock far = new BleLock("AA:BB:CC:DD:EE:01", -80);
		near.comeIntoRange();
		far.comeIntoRange();
		CompletableFuture<HashMap<BluetoothDevice, Integer>> finished = new CompletableFuture<>();
		BLEAdmin admin = new BLEAdmin(RuntimeEnvironment.getApplication());

		// The reported map is copied before the future completes, so later changes to the map
		// handed over do not reach the assertion; startLeScan must return true for the scan to
		// count as started.
		assertTrue(admin.startLeScan(admin.getLeScanCallback(devices -> finished.complete(new HashMap<>(devices)))));

		Map<String, Integer> seen = new HashMap<String, Integer>();
		for (Map.Entry<BluetoothDevice, Integer> entry : finished.get(5, TimeUnit.SECONDS).entrySet()) {
			// Keying by advertised name lets the expected map be built from strings rather than
			// BluetoothDevice objects.
			seen.put(entry.getKey().getName(), entry.getValue());
		}
		Map<String, Integer> expected = new HashMap<String, Integer>();
		expected.put(near.advertisedName(), -55);
		expected.put(far.advertisedName(), -80);
		assertEquals(expected, seen);
		// Only reached when the assertions pass.
		admin.stopLEScan();
	}
}
