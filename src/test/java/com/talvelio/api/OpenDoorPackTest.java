/*
 * Builds open-door packets with MethodUtils and runs them against LockFirmware, which answers a
 * frame with result 0 only when the fid in the frame starts with its own fid. It also checks how
 * MethodUtils and JniOpenDoorProtocol read replies, how the V3 Bluetooth pack is built, and how a
 * six-byte wrapper header is removed.
 */
package com.talvelio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvelio.api.lling.utils.MethodUtils;
import com.talvelio.ddkm.protocol.JniOpenDoorProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LockFirmware;

/** Open-door packets and the lock's replies. */
@RunWith(RobolectricTestRunner.class)
public class OpenDoorPackTest {

	/**
	 * This is the fid of serial 2AABBCCDDEEFF, as SeriCodeTest derives it.
	 */
	private static final String FID = "00117048076065518022161183";

	@Test
	public void lockOpensForItsOwnPackAndTheReplyIsRead() {
		byte[] pack = MethodUtils.getLODPack(FID);
		// The pack is the fid plus 17 bytes of framing: 26 + 13 + 4 = 43.
		assertEquals(FID.length() + 13 + 4, pack.length);

		assertTrue(MethodUtils.isOpenSuccess("2AABBCCDDEEFF", new LockFirmware(FID).answer(pack, pack.length)));
		// A fid that differs only in its last digit makes the firmware reply with result 1, which
		// isOpenSuccess refuses.
		assertFalse(MethodUtils.isOpenSuccess("2AABBCCDDEEFF",
				new LockFirmware("00117048076065518022161184").answer(pack, pack.length)));

		byte[] v3 = MethodUtils.getV3OpenDoorPack("2AABBCCDDEEFF");
		// The V3 pack is 0x11 followed by each serial character from index 1, raised by its index.
		// For example, 'A' at index 1 becomes 'B', and the final 'F' at index 12 becomes 'R'.
		assertEquals(0x11, v3[0]);
		assertEquals('A' + 1, v3[1]);
		assertEquals('F' + 12, v3[12]);
		assertNull(MethodUtils.getV3OpenDoorPack("2AABB"));
	}

	@Test
	public void repliesThatAreNotASuccessAreRefused() {
		// A lone 0x06 byte counts as success.
		assertTrue(MethodUtils.isOpenSuccess("SN", new byte[] {0x06}));
		byte[] refused = LockFirmware.reply(1, FID);
		assertFalse(MethodUtils.isOpenSuccess("SN", refused));
		assertEquals(1, JniOpenDoorProtocol.HandlerCMD(refused, refused.length).getResult());
		byte[] opened = LockFirmware.reply(0, FID);
		// Index 5 lies in the fid bytes; flipping a bit there without updating the trailing XOR
		// byte that LockFirmware.reply computes over bytes 1 to n-2 makes a result-0 frame fail.
		opened[5] ^= 1;
		assertFalse(MethodUtils.isOpenSuccess("SN", opened));
		assertFalse(MethodUtils.isOpenSuccess("SN", new byte[] {0x15, 0}));
		assertFalse(MethodUtils.isOpenSuccess("SN", new byte[0]));
		// Building from empty input returns 0, and 20 input bytes with a 16-byte output buffer
		// return a negative value.
		assertEquals(0, JniOpenDoorProtocol.BulidOpenDoorCMD(new byte[0], 0, new byte[16]));
		assertTrue(JniOpenDoorProtocol.BulidOpenDoorCMD(new byte[20], 20, new byte[16]) < 0);
	}

	@Test
	public void wxHeaderIsFilteredOff() {
		byte[] opened = LockFirmware.reply(0, FID);
		// The wrapper is 0xFE at index 0 and header length 6 at index 3, followed by the reply
		// itself.
		byte[] wrapped = new byte[opened.length + 6];
		wrapped[0] = (byte) 0xFE;
		wrapped[3] = 6;
		System.arraycopy(opened, 0, wrapped, 6, opened.length);
		assertArrayEquals(opened, MethodUtils.filterWXPackage(wrapped));
		assertArrayEquals(opened, MethodUtils.filterWXPackage(opened));
		// A three-byte frame that starts with 0xFE, or one whose header length byte is 0xFF, gives
		// null.
		assertNull(MethodUtils.filterWXPackage(new byte[] {(byte) 0xFE, 0, 0}));
		wrapped[3] = (byte) 0xFF;
		assertNull(MethodUtils.filterWXPackage(wrapped));
		wrapped[3] = 6;
		assertTrue(MethodUtils.isOpenSuccess("SN", MethodUtils.filterWXPackage(wrapped)));
	}
}
