/*
 * Round-trips a JSON string through the talveLioEncryptUtils and KeyDecoder ciphers, an 11-digit
 * account number through EncyptUtil, and a V3 key through MethodUtils.decodeKey. It also checks
 * how undecodable keys are turned down.
 */
package com.talvelio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ralrelia.crypto.KeyDecoder;
import com.ralrelia.encrypt.talveLioDecodeException;
import com.ralrelia.encrypt.talveLioEncryptUtils;
import com.talvelio.api.lling.utils.EncyptUtil;
import com.talvelio.api.lling.utils.MethodUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The key and code ciphers. */
@RunWith(RobolectricTestRunner.class)
public class CiphersTest {

	@Test
	public void ciphersGiveBackWhatTheyHid() throws Exception {
		String json = "{\"SN\":\"70112345678\"}";
		String v2 = talveLioEncryptUtils.encrypt(json);
		// The ciphertext must differ from the input; it then has to decode through
		// talveLioEncryptUtils, through the byte[] overload of encrypt and through KeyDecoder.
		assertNotEquals(json, v2);
		assertEquals(json, talveLioEncryptUtils.decode(v2));
		assertEquals(json, talveLioEncryptUtils.decode(talveLioEncryptUtils.encrypt(json.getBytes())));
		assertEquals(json, KeyDecoder.decode(v2));

		// EncyptUtil takes the key as a number here and as hex text when decoding; the 11-digit
		// input comes out as 22 characters.
		String account = EncyptUtil.encypt("13800138000", 0x1234ABCDL);
		assertEquals(22, account.length());
		assertEquals("13800138000", EncyptUtil.decode(account, "1234ABCD"));

		// decodeKey returns the whole plaintext, including the text after the JSON object.
		assertEquals("{\"SN\":\"2AABBCCDDEEFF\",\"MD\":1,\"ED\":30},tail",
				MethodUtils.decodeKey(TestKeys.v3("2AABBCCDDEEFF", 1000, 30)));
	}

	@Test
	public void undecodableKeysAreRefused() {
		// The two decoders fail differently: decodeKey returns null, while KeyDecoder throws
		// talveLioDecodeException.
		assertNull(MethodUtils.decodeKey("NOTAKEY"));
		try {
			KeyDecoder.decode("not a key!");
			fail();
		} catch (talveLioDecodeException expected) {
		}
	}
}
