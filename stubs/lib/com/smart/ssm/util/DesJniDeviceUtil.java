/*
 * Stand-in for the native DES library (libDesJni) that the real app links: it is outside code
 * that can't be had here. encode is DES (ECB, PKCS5 padding) of the UTF-8 text under a fixed key,
 * written as upper-case hex, so V3 keys stay alphanumeric; decode is the reverse and gives null
 * for text that is not such a code.
 */
package com.smart.ssm.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesJniDeviceUtil {

	private static final byte[] KEY = "SSM-DES1".getBytes(StandardCharsets.US_ASCII);

	public static String encode(String text) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : data) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String decode(String code) {
		try {
			byte[] data = new byte[code.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "DES"));
		return cipher;
	}
}
