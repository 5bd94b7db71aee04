/*
 * Turns serials into MAC, device name and fid through SeriCodeFactory, and back again through the
 * versioned parsers. It also checks that the parsers throw DataFormatError on malformed input.
 * Every parse call here gets the serial's leading digit as its first argument. The V1 case shows
 * that passing 1 instead of 2 for the same fid gives a different MAC.
 */
package com.talvelio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ralrelia.lling.factory.SeriCodeFactory;
import com.ralrelia.lling.factory.SeriCodeParse;
import com.ralrelia.lling.factory.SeriCodeV1Parse;
import com.ralrelia.lling.factory.SeriCodeV2Parse;
import com.ralrelia.lling.factory.SeriCodeV3Parse;
import com.ralrelia.lling.model.SeriCodeModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Serial code, MAC and fid derived from each other. */
@RunWith(RobolectricTestRunner.class)
public class SeriCodeTest {

	@Test
	public void serialMacAndFidConvertBothWays() throws Exception {
		SeriCodeModel v3 = SeriCodeFactory.getSingle().createSeriCodeModel("2AABBCCDDEEFF");
		// The 12 hex characters after the leading digit become the MAC, in colon-separated pairs.
		assertEquals("AA:BB:CC:DD:EE:FF", v3.getMac());
		assertEquals("65518", v3.getDeviceName());
		assertEquals("00117048076065518022161183", v3.getFid());
		// parseFromFid recovers the full serial, including the leading 2.
		assertEquals("2AABBCCDDEEFF", new SeriCodeV3Parse().parseFromFid(2, v3.getFid()).getSeriCode());

		SeriCodeModel v2 = SeriCodeFactory.getSingle().createSeriCodeModel("70112345678");
		assertEquals("44:33:FF:E2:10:00", v2.getMac());
		assertEquals("70112345678", new SeriCodeV2Parse().parseFromMac(7, v2.getMac()).getSeriCode());

		SeriCodeModel v1 = SeriCodeFactory.getSingle().createSeriCodeModel("225561149");
		assertEquals("44:33:4C:DD:EE:FF", v1.getMac());
		assertEquals("225561149", new SeriCodeV1Parse().parseFromMac(2, v1.getMac()).getSeriCode());
		assertEquals(v1.getMac(), new SeriCodeV1Parse().parseFromFid(2, v1.getFid()).getMac());
		assertEquals("00:0E:0B:DD:EE:FF", new SeriCodeV1Parse().parseFromFid(1, v1.getFid()).getMac());
	}

	@Test
	public void malformedInputIsRefused() throws Exception {
		// A serial one character short makes the factory return null rather than throw.
		assertNull(SeriCodeFactory.getSingle().createSeriCodeModel("2AABBCCDDEEF"));
		try {
			// The V3 parser refuses a lower-case MAC.
			new SeriCodeV3Parse().parseFromMac(2, "aa:bb:cc:dd:ee:ff");
			fail();
		} catch (SeriCodeParse.DataFormatError expected) {
		}
		try {
			new SeriCodeV3Parse().parseFromFid(2, "123");
			fail();
		} catch (SeriCodeParse.DataFormatError expected) {
		}
		try {
			// The MAC of the V2 serial above starts 44:33, and one starting 12:34 is refused.
			new SeriCodeV2Parse().parseFromMac(7, "12:34:FF:E2:10:00");
			fail();
		} catch (SeriCodeParse.DataFormatError expected) {
		}
	}
}
