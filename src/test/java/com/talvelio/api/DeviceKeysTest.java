/*
 * Feeds generated open keys through DeviceVerifyUtils.getValidDevices and checks both the devices
 * it returns and the broadcasts it sends. A V3 serial such as 2AABBCCDDEEFF yields MAC
 * AA:BB:CC:DD:EE:FF, name LL plus the device name, and a password made of the same six bytes in
 * reverse order, FFEEDDCCBBAA. A V2 key keeps its wifiPassword as the password. Each broadcast's
 * action is the package name followed by a Constants action, and it carries the key as an extra.
 */
package com.talvelio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralrelia.lling.factory.LLingDeviceFactoryImpl;
import com.ralrelia.lling.model.LLingDevice;
import com.smart.ssm.util.DesJniDeviceUtil;
import com.talvelio.api.lling.utils.Constants;
import com.talvelio.api.lling.utils.DeviceVerifyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Open keys read into devices, with the expiry and format broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class DeviceKeysTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void readsV3AndV2KeysIntoDevices() throws Exception {
		String v3 = TestKeys.v3("2AABBCCDDEEFF");
		List<LLingDevice> devices = new DeviceVerifyUtils(app)
				.getValidDevices(new String[] {v3, TestKeys.v2("70112345678")}, true);

		// Devices come back in input order, so index 0 is the V3 key and index 1 is the V2 key.
		assertEquals(2, devices.size());
		LLingDevice lock3 = devices.get(0);
		assertEquals(3, lock3.getVersion());
		assertEquals("AA:BB:CC:DD:EE:FF", lock3.getMac());
		assertEquals("LL65518", lock3.getName());
		assertEquals("FFEEDDCCBBAA", lock3.getPwd());
		assertEquals(v3, lock3.getKey());
		LLingDevice lock2 = devices.get(1);
		assertEquals(2, lock2.getVersion());
		assertEquals("44:33:FF:E2:10:00", lock2.getMac());
		assertEquals("LLING00016", lock2.getName());
		assertEquals("pw", lock2.getPwd());
	}

	@Test
	public void expiredMalformedAndUnknownKeysAreLeftOut() throws Exception {
		// The effective date is one second in the past, so the time check fails at once.
		String expired = TestKeys.v2("70112345678", System.currentTimeMillis() - 1000);
		String malformed = "not a key!";
		// This serial has one hex character too few, so createLLingDevice returns null for it; no
		// broadcast is sent for it.
		String unknownSerial = TestKeys.v3("2AABBCCDDEEF");
		// The key was created now and is valid for 2 days. It is still accepted, but it is close
		// enough to its end to draw the soon-expiry warning.
		String soon = TestKeys.v3("2AABBCCDDEEFF", System.currentTimeMillis(), 2);
		// This is the JSON alone, without the comma and tail that TestKeys.v3 appends, so it fails
		// as a format error.
		String noTail = DesJniDeviceUtil.encode("{\"SN\":\"2AABBCCDDEEFF\",\"MD\":1,\"ED\":30}");
		// The last character G is not hex.
		String notHex = TestKeys.v3("2AABBCCDDEEFG");

		List<LLingDevice> devices = new DeviceVerifyUtils(app)
				.getValidDevices(new String[] {expired, malformed, unknownSerial, soon, noTail, notHex}, true);

		assertEquals(1, devices.size());
		assertEquals(soon, devices.get(0).getKey());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// There are five broadcasts for six keys: the short serial gets none, and the
		// soon-expiring key is warned about and still kept. Broadcasts follow input order.
		assertEquals(5, sent.size());
		assertBroadcast(sent.get(0), Constants.ACTION_LLING_KEY_TIME_VERIFY_ERROR, expired);
		assertBroadcast(sent.get(1), Constants.ACTION_LLING_KEY_FORMAT_ERROR, malformed);
		assertBroadcast(sent.get(2), Constants.ACTION_LLING_KEY_TIME_SOON_VERIFY_WARN, soon);
		assertBroadcast(sent.get(3), Constants.ACTION_LLING_KEY_FORMAT_ERROR, noTail);
		assertBroadcast(sent.get(4), Constants.ACTION_LLING_KEY_FORMAT_ERROR, notHex);
		// With the second argument false, the expired key is still left out.
		assertEquals(0, new DeviceVerifyUtils(app).getValidDevices(new String[] {expired}, false).size());
		assertNull(LLingDeviceFactoryImpl.getSingle().createLLingDevice(unknownSerial));
	}

	private void assertBroadcast(Intent intent, String action, String key) {
		// The action is prefixed with the application's package name, and the key travels in the
		// KEY_OPEN_KEY extra.
		assertEquals(app.getPackageName() + action, intent.getAction());
		assertEquals(key, intent.getStringExtra(Constants.KEY_OPEN_KEY));
	}
}
