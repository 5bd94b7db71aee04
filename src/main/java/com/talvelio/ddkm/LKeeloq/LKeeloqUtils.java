/*
 * Encrypts hex text block by block with a KeeLoq-style nonlinear feedback shift register and
 * writes the result as uppercase hex text. Each round combines five state bits through the NLF
 * table, two more state bits and one key bit, and shifts the outcome in at the top.
 */
package com.talvelio.ddkm.LKeeloq;

/**
 * KeeLoq加密：明文为16进制文本，每8个字符为一个32位块，
 * 8字节密钥组成64位密钥，每块528轮，密文以大写16进制文本写入out
 */
public class LKeeloqUtils {

	private static final int NLF = 0x3A5C742E;
	private static final int ROUNDS = 528;

	/**
	 * @param data 明文(16进制文本)
	 * @param len 明文长度，按8个字符一块
	 * @param key 8字节密钥
	 * @param out 密文(16进制文本)
	 * @return 密文字符数
	 */
	public static int encrypt(byte[] data, int len, byte[] key, byte[] out) {
		long k = 0;
		for (int i = 0; i < 8; i++) {
			// Packs the key big-endian, key[0] highest; a key shorter than 8 bytes throws
			// ArrayIndexOutOfBoundsException.
			k = (k << 8) | (key[i] & 0xff);
		}
		int count = 0;
		// Characters past the last full 8-character block are ignored; out needs at least len
		// rounded down to a multiple of 8.
		for (int pos = 0; pos + 8 <= len; pos += 8) {
			// The cast keeps the low 32 bits, so "FFFFFFFF" becomes -1.
			int x = (int) Long.parseLong(new String(data, pos, 8), 16);
			for (int r = 0; r < ROUNDS; r++) {
				int index = bit(x, 1) | bit(x, 9) << 1 | bit(x, 20) << 2 | bit(x, 26) << 3 | bit(x, 31) << 4;
				// The key bit is r mod 64, counted from the least significant end; 528 rounds use
				// the key 8 full times plus its low 16 bits.
				int b = bit(x, 0) ^ bit(x, 16) ^ (int) (k >>> (r & 63)) & 1 ^ bit(NLF, index);
				x = (x >>> 1) | (b << 31);
			}
			// %08X prints the 32 bits even when x is negative.
			String block = String.format("%08X", x);
			for (int i = 0; i < 8; i++) {
				out[count++] = (byte) block.charAt(i);
			}
		}
		return count;
	}

	private static int bit(int value, int n) {
		return (value >>> n) & 1;
	}
}
