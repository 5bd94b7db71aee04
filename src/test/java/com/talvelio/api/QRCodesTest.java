/*
 * Builds user, door-control and elevator-control QR codes and reads their fields back. The user QR
 * is DES-encoded text split on commas. A control QR is hex with QR_KEY appended; decrypt turns it
 * back into hex, and the sections are cut at fixed offsets and parsed with the reader's section
 * classes. The elevator test points the clock at TimeServer through a system property and waits
 * until ClockHandler shows the shifted time.
 */
package com.talvelio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralrelia.lling.factory.SeriCodeFactory;
import com.ralrelia.qr.handler.QRUtils;
import com.ralrelia.qr.section.ConfigSection;
import com.ralrelia.qr.section.DeviceAuthSection;
import com.ralrelia.qr.section.IdentifySection;
import com.ralrelia.qr.section.StoreyAuthSection;
import com.ralrelia.qr.utils.ClockHandler;
import com.smart.ssm.util.DesJniDeviceUtil;
import com.talvelio.api.cache.LCache;
import com.talvelio.api.lling.LLingOpenDoorConfig;
import com.talvelio.api.lling.LLingOpenDoorHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.TimeServer;

/** User, door-control and elevator-control QR codes, read back section by section. */
@RunWith(RobolectricTestRunner.class)
public class QRCodesTest {

	private static final String LLING_ID = "ABCD112233";
	private static final String QR_KEY = "742E3A5C";

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> keys = Arrays.asList(TestKeys.v3("2AABBCCDDEEFF"),
			TestKeys.v3("2AABBCCDDEF00"), TestKeys.v3("2AABBCCDDEE00"));

	@Test
	public void userQrIsTheOwnerCodeOrTheVisitorCode() throws Exception {
		LLingOpenDoorHandler handler = LLingOpenDoorHandler.getSingle(app);
		long before = System.currentTimeMillis();
		String[] owner = DesJniDeviceUtil.decode(handler.createUserQR(
				new LLingOpenDoorConfig(1, keys.toArray(new String[0]), null), 60)).split(",");

		assertEquals(LCache.getSingle(app).getUserUUID(), owner[0]);
		// In the owner code, field 1 lists each V3 serial followed by '|', and fields 2 and 3 hold
		// the begin and end times in milliseconds.
		assertEquals("2AABBCCDDEEFF|2AABBCCDDEF00|2AABBCCDDEE00|", owner[1]);
		long begin = Long.parseLong(owner[2]);
		assertTrue(begin >= before);
		// The validity argument 60 is in seconds, so end = begin + 60 000 ms.
		assertEquals(begin + 60000, Long.parseLong(owner[3]));
		assertEquals(Arrays.asList("3", "0", "0|", "V1.2", "01", owner[2]), Arrays.asList(owner).subList(4, 10));

		String visitorSn = "20112345678";
		String[] visitor = DesJniDeviceUtil.decode(handler.createUserQR(
				new LLingOpenDoorConfig(1, new String[] {keys.get(0), TestKeys.v2(visitorSn)}, null), 60)).split(",");
		// With a V2 key in the list, field 1 lists fids instead of serials and field 4 becomes 1
		// instead of 3.
		assertEquals(SeriCodeFactory.getSingle().createSeriCodeModel("2AABBCCDDEEFF").getFid() + "|"
				+ SeriCodeFactory.getSingle().createSeriCodeModel(visitorSn).getFid() + "|", visitor[1]);
		assertEquals("1", visitor[4]);
	}

	@Test
	public void doorControlQrCarriesTheKeysAndLimits() throws Exception {
		LLingOpenDoorHandler handler = LLingOpenDoorHandler.getSingle(app);
		long now = System.currentTimeMillis();
		// Validity 30, count 2 and level 5 are read back from the config section below.
		String qr = handler.createDoorControlQR(LLING_ID, keys, 30, 2, 5, QR_KEY);

		String data = decrypt(qr);
		// The decrypted hex holds 10 characters of identify section, then 42 of config section. At
		// offset 52 come three hex digits giving the device-auth length, followed by that section.
		ConfigSection config = new ConfigSection(data.substring(10, 52));
		// The first serial is carried as the config's random SN, so only the other two come back,
		// without their leading version digit.
		assertEquals(Arrays.asList("AABBCCDDEF00", "AABBCCDDEE00"), readBack(data, config));
		// The begin time is in minutes since the epoch, written in hex; a delta of 1 allows for
		// crossing a minute boundary.
		assertEquals(now / 60000, Long.parseLong(config.getBeginTime(), 16), 1);
		assertEquals(30, Integer.parseInt(config.getValidTime(), 16));
		assertEquals(2, Integer.parseInt(config.getValidCount(), 16));
		assertEquals("5", config.getAuthLevel());

		String v2Only = handler.createDoorControlQR(LLING_ID,
				Collections.singletonList(TestKeys.v2("70112345678")), 30, 2, 5, QR_KEY);
		// With only V2 keys, the result is plain DES text that carries the serial in full.
		assertTrue(DesJniDeviceUtil.decode(v2Only).contains(",70112345678|,"));
	}

	@Test
	public void elevatorQrBeginsAtServerTime() throws Exception {
		// The offset is three days, so a synced clock differs from the system clock by far more
		// than any drift.
		long offset = 3L * 24 * 3600 * 1000;
		TimeServer server = new TimeServer(offset);
		System.setProperty("lling.time.url", server.url());
		QRUtils.loadConfig(app);
		// Polls up to 50 × 100 ms until ClockHandler is at least half the offset ahead; if it
		// never gets there, the begin-time assertion below fails.
		for (int i = 0; i < 50 && ClockHandler.getSingle().getBeiJingTime() - System.currentTimeMillis() < offset / 2; i++) {
			Thread.sleep(100);
		}

		String qr = QRUtils.createElevatorControlQR(app, LLING_ID, keys, Arrays.asList(2, 8, 20),
				100, 0, 1, 3, QR_KEY, 1);

		String data = decrypt(qr);
		ConfigSection config = new ConfigSection(data.substring(10, 52));
		assertEquals(Arrays.asList("AABBCCDDEF00", "AABBCCDDEE00"), readBack(data, config));
		// The begin time follows the server's clock, not the system clock.
		assertEquals((System.currentTimeMillis() + offset) / 60000, Long.parseLong(config.getBeginTime(), 16), 1);
		assertEquals(100, Integer.parseInt(config.getValidTime(), 16));
		assertEquals("3", config.getAuthLevel());
		// The storey section starts right after the device-auth section, at 55 plus its length,
		// and is 25 characters long.
		int storeyAt = 55 + Integer.parseInt(data.substring(52, 55), 16);
		String storey = data.substring(storeyAt, storeyAt + 25);
		assertEquals(1, Integer.parseInt(storey.substring(0, 2), 16));
		// Floors 2, 8, 20 are read back in descending order.
		assertEquals(Arrays.asList(20, 8, 2), new StoreyAuthSection(storey).getStoreyAuths());
		server.stop();
	}

	@Test
	public void badArgumentsGiveNoCode() throws Exception {
		List<Integer> floors = Arrays.asList(2);
		// Each call breaks one rule and must return null. The door-control cases are: a
		// 9-character id, a non-hex id, validity 256, count 256, level 16, a 7-character key, and
		// an unreadable open key.
		assertNull(QRUtils.createDoorControlQR(app, "ABCD11223", keys, 30, 2, 5, QR_KEY));
		assertNull(QRUtils.createDoorControlQR(app, "ABCD11223G", keys, 30, 2, 5, QR_KEY));
		assertNull(QRUtils.createDoorControlQR(app, LLING_ID, keys, 256, 2, 5, QR_KEY));
		assertNull(QRUtils.createDoorControlQR(app, LLING_ID, keys, 30, 256, 5, QR_KEY));
		assertNull(QRUtils.createDoorControlQR(app, LLING_ID, keys, 30, 2, 16, QR_KEY));
		assertNull(QRUtils.createDoorControlQR(app, LLING_ID, keys, 30, 2, 5, "742E3A5"));
		assertNull(QRUtils.createDoorControlQR(app, LLING_ID, Arrays.asList("not a key!"), 30, 2, 5, QR_KEY));
		// The elevator-control cases are validity 4096, null floors, 300 in place of 1, and level
		// -1.
		assertNull(QRUtils.createElevatorControlQR(app, LLING_ID, keys, floors, 4096, 0, 1, 3, QR_KEY, 1));
		assertNull(QRUtils.createElevatorControlQR(app, LLING_ID, keys, null, 100, 0, 1, 3, QR_KEY, 1));
		assertNull(QRUtils.createElevatorControlQR(app, LLING_ID, keys, floors, 100, 0, 300, 3, QR_KEY, 1));
		assertNull(QRUtils.createElevatorControlQR(app, LLING_ID, keys, floors, 100, 0, 1, -1, QR_KEY, 1));
	}

	/** the QR's sections as the reader side builds them back: llingId checked, serials returned */
	private List<String> readBack(String data, ConfigSection config) {
		IdentifySection identify = new IdentifySection(data.substring(0, 10));
		// The identify section's two parts, joined together, give back the id that was passed in.
		assertEquals(LLING_ID, identify.getCustomerIdentify() + identify.getUserIdentify());
		assertEquals("AABBCCDDEEFF", config.getRandomSN());
		// The three hex digits at offset 52 tell how far the device-auth section runs.
		int authLen = Integer.parseInt(data.substring(52, 55), 16);
		return new DeviceAuthSection(config.getRandomSN(), data.substring(52, 55 + authLen)).getSns();
	}

	/** KeeLoq decryption of the QR's text under the key appended to it */
	private static String decrypt(String qr) {
		assertTrue(qr.endsWith(QR_KEY));
		// The ASCII bytes of QR_KEY are packed big-endian into a long, so its eight characters
		// fill 64 bits.
		long key = 0;
		for (byte b : QR_KEY.getBytes()) {
			key = (key << 8) | (b & 0xff);
		}
		StringBuilder data = new StringBuilder();
		// Only whole 8-digit blocks before the appended key are decrypted.
		for (int pos = 0; pos + 8 <= qr.length() - QR_KEY.length(); pos += 8) {
			int x = (int) Long.parseLong(qr.substring(pos, pos + 8), 16);
			// Each 32-bit block runs 528 rounds, shifting one new bit in at the bottom; the key
			// bit used counts down from 15, taken modulo 64.
			for (int r = 0; r < 528; r++) {
				int index = (x & 1) | (x >>> 8 & 1) << 1 | (x >>> 19 & 1) << 2 | (x >>> 25 & 1) << 3 | (x >>> 30 & 1) << 4;
				int bit = (x >>> 31) ^ (x >>> 15 & 1) ^ (int) (key >>> ((15 - r) & 63)) & 1 ^ (0x3A5C742E >>> index & 1);
				x = (x << 1) | bit;
			}
			// Upper-case, zero-padded output keeps the section offsets valid.
			data.append(String.format("%08X", x));
		}
		return data.toString();
	}
}
