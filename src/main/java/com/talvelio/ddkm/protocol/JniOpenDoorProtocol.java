/*
 * Turns an open request into a checksummed frame and checks a reply frame before reading its
 * result byte and fid. decodeKey unwraps an open key through DesJniDeviceUtil. The build and
 * decode methods write into a caller's buffer and return a length, with 0 or a negative value for
 * failure, so callers such as MethodUtils copy out only that many bytes.
 */
package com.talvelio.ddkm.protocol;

import com.smart.ssm.util.DesJniDeviceUtil;

/**
 * 锁的开门协议。帧格式：
 * <pre>
 * 0xA5 | LEN | CMD | DATA(LEN-1字节) | XOR
 * </pre>
 * LEN为CMD与DATA的字节数，XOR为LEN、CMD与DATA逐字节异或。
 * 开门命令：CMD=0x01，DATA为fid加时间戳(ASCII)。
 * 锁的应答：CMD=0x81，DATA为结果(1字节，0为开门成功)加锁的fid(ASCII)。
 */
public class JniOpenDoorProtocol {

	public static final int HEAD = 0xA5;
	public static final int CMD_OPEN = 0x01;
	public static final int CMD_OPEN_REPLY = 0x81;
	/** 应答无法解析 */
	public static final int RESULT_BAD_PACKET = -1;

	/**
	 * 构建开门命令
	 * @return 命令长度；src为空或放不下时返回0或负数
	 */
	public static int BulidOpenDoorCMD(byte[] src, int len, byte[] out) {
		if (src == null || len <= 0) {
			return 0;
		}
		// LEN is one byte holding len+1, so the data can be at most 254 bytes, and the frame needs
		// len+4 bytes: 10 data bytes give LEN 0x0B and a 14-byte frame.
		if (len + 1 > 0xff || len + 4 > out.length) {
			return -1;
		}
		out[0] = (byte) HEAD;
		out[1] = (byte) (len + 1);
		out[2] = (byte) CMD_OPEN;
		System.arraycopy(src, 0, out, 3, len);
		// Covers indices 1 through len+2 (LEN, CMD and DATA); the head byte is left out.
		out[len + 3] = checksum(out, len + 3);
		return len + 4;
	}

	/**
	 * 解析锁的应答，格式错误时结果为RESULT_BAD_PACKET
	 */
	public static OpenDoorResult HandlerCMD(byte[] reply, int len) {
		// Five bytes is the least a reply can be (head, LEN, CMD, result, XOR), and LEN must equal
		// len-3, the bytes after LEN minus the XOR; any failed check gives an empty fid and
		// RESULT_BAD_PACKET.
		if (reply == null || len < 5 || len > reply.length || (reply[0] & 0xff) != HEAD
				|| (reply[1] & 0xff) != len - 3 || (reply[2] & 0xff) != CMD_OPEN_REPLY
				|| reply[len - 1] != checksum(reply, len - 1)) {
			return new OpenDoorResult("", RESULT_BAD_PACKET);
		}
		// The fid runs from index 4 up to the byte before the XOR; the result byte is
		// sign-extended to int, so 0x80 to 0xFF come out negative.
		return new OpenDoorResult(new String(reply, 4, len - 5), reply[3]);
	}

	/**
	 * 按V3密钥的方式解密开门KEY
	 * @return 明文长度，不能解密时返回0
	 */
	public static int decodeKey(byte[] key, int len, byte[] out) {
		// Key bytes and plaintext both pass through the platform's default charset.
		String decoded = DesJniDeviceUtil.decode(new String(key, 0, len));
		if (decoded == null) {
			return 0;
		}
		byte[] bytes = decoded.getBytes();
		// A plaintext longer than the buffer gives 0, the same as an undecodable key.
		if (bytes.length > out.length) {
			return 0;
		}
		System.arraycopy(bytes, 0, out, 0, bytes.length);
		return bytes.length;
	}

	private static byte checksum(byte[] frame, int end) {
		byte sum = 0;
		// Starts at 1 to skip the head byte; end is exclusive.
		for (int i = 1; i < end; i++) {
			sum ^= frame[i];
		}
		return sum;
	}
}
