/*
 * Runs two WiFi opens through doOpenDoor and compares the events Events records. With no lock in
 * range, the open fails with code 5 before anything is found. With a lock in range and a key for a
 * different serial, the lock is found and connected to, and then the open fails with code 2.
 */
package com.talvelio.api;

import static org.junit.Assert.assertEquals;

import com.talvelio.api.lling.LLingOpenDoorConfig;
import com.talvelio.api.lling.LLingOpenDoorHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.WifiLock;

/** A WiFi open's error paths: no lock's network in the scans, and a lock that refuses the command. */
@RunWith(RobolectricTestRunner.class)
public class WifiFailuresTest {

	@Test
	public void failedOpensAreReported() throws Exception {
		LLingOpenDoorHandler handler = LLingOpenDoorHandler.getSingle(RuntimeEnvironment.getApplication());

		Events outOfRange = new Events();
		// Open mode 2 is echoed as the last number of each recorded event.
		handler.doOpenDoor(new LLingOpenDoorConfig(2, new String[] {TestKeys.v2("70112345678")}, null), outOfRange);
		assertEquals(Arrays.asList("failed:5:2"), outOfRange.await());

		WifiLock lock = WifiLock.v2("70112345678", -50);
		lock.comeIntoRange();
		Events refused = new Events();
		String otherLockSameName = TestKeys.v2("70122345678");
		handler.doOpenDoor(new LLingOpenDoorConfig(2, new String[] {otherLockSameName}, null), refused);
		// await idles the main looper until a failed or opened event arrives, so the whole
		// sequence is recorded before the comparison.
		assertEquals(Arrays.asList("found:2", "connecting:2", "failed:2:2"), refused.await());
		lock.goOutOfRange();
	}
}
