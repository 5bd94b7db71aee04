/*
 * Drives BLE opens through their failure paths on a Robolectric phone and checks what each one
 * reports. Events collects listener callbacks as strings for the assertions. The lock's range is
 * switched between steps, so the steps depend on their order. Bad requests produce no callbacks,
 * only broadcasts, which are read from the shadow application.
 */
package com.talvelio.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.talvelio.api.lling.LLingOpenDoorConfig;
import com.talvelio.api.lling.LLingOpenDoorHandler;
import com.talvelio.api.lling.OpenDoorHelper;
import com.talvelio.api.lling.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.BleLock;

/** A BLE open's error paths: no lock in range, a refused pack, a second open, a bad request. */
@RunWith(RobolectricTestRunner.class)
public class BleFailuresTest {

	@Test
	public void failedOpensAreReported() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		LLingOpenDoorHandler handler = LLingOpenDoorHandler.getSingle(app);
		BleLock lock = new BleLock("AA:BB:CC:DD:EE:FF", -60);

		Events outOfRange = new Events();
		Events second = new Events();
		LLingOpenDoorConfig config = new LLingOpenDoorConfig(1, new String[] {TestKeys.v3(lock.serialCode())}, null);
		// The lock is not in range yet, so this open ends in error 5.
		OpenDoorHelper.getSingle(app).openDoor(config, outOfRange);
		// Issued while the first open is still running, this one reports only "running"; the order
		// of the two calls is what the assertions rely on.
		OpenDoorHelper.getSingle(app).openDoor(null, second);
		assertEquals(Arrays.asList("failed:5:1"), outOfRange.await());
		assertEquals(Arrays.asList("running"), second.list());

		lock.comeIntoRange();
		Events refused = new Events();
		// A key for a different serial: the lock is found, but the open fails with error 4.
		String otherLockSameName = TestKeys.v3("211223344EEFF");
		handler.doOpenDoor(new LLingOpenDoorConfig(1, new String[] {otherLockSameName}, null), refused);
		assertEquals(Arrays.asList("found:1", "failed:4:1"), refused.await());
		// Taken out of range so that the bad requests below find no lock.
		lock.goOutOfRange();

		Events badRequests = new Events();
		handler.doOpenDoor(null, badRequests);
		// Waiting for the first broadcast before the second request fixes the order of the two
		// intents asserted below.
		List<Intent> sent = broadcasts(app, 1);
		handler.doOpenDoor(new LLingOpenDoorConfig(3, config.getOpenKeys()), badRequests);
		sent = broadcasts(app, 2);
		// Neither bad request produces a callback; a null config broadcasts the keys-not-found
		// action and a config with first argument 3 the operator-not-found action, each prefixed
		// with the package name.
		assertEquals(Collections.emptyList(), badRequests.list());
		assertEquals(app.getPackageName() + Constants.ACTION_LLING_KEYS_NOFOUND_VERIFY_ERROR, sent.get(0).getAction());
		assertEquals(app.getPackageName() + Constants.ACTION_LLING_OPEN_NOFOUND_OPERATOR_ERROR, sent.get(1).getAction());
	}

	/**
	 * Polls for up to about 2 seconds (100 × 20 ms) and then returns whatever has arrived, which
	 * may be fewer than count; the list holds every broadcast sent so far.
	 */
	private static List<Intent> broadcasts(Application app, int count) throws InterruptedException {
		for (int i = 0; i < 100 && shadowOf(app).getBroadcastIntents().size() < count; i++) {
			Thread.sleep(20);
		}
		return shadowOf(app).getBroadcastIntents();
	}
}
