/*
 * Stand-in for a lock's firmware (a device, not rebuilt here): it reads an open command in the
 * framing that JniOpenDoorProtocol describes, checks the fid in it against its own, and answers
 * in the same framing with result 0 (opened) or 1 (refused). The lock stand-ins share it.
 */
package standin;

import com.talvelio.ddkm.protocol.JniOpenDoorProtocol;

import java.nio.charset.StandardCharsets;

public class LockFirmware {

	private final String fid;
	/** set by a test to make the lock refuse every command */
	public volatile boolean refuse;

	public LockFirmware(String fid) {
		this.fid = fid;
	}

	/** the reply to one command frame */
	public byte[] answer(byte[] frame, int len) {
		boolean opened = !refuse && len > 4 && (frame[0] & 0xff) == JniOpenDoorProtocol.HEAD
				&& frame[2] == JniOpenDoorProtocol.CMD_OPEN
				&& new String(frame, 3, len - 4, StandardCharsets.US_ASCII).startsWith(fid);
		return reply(opened ? 0 : 1, fid);
	}

	/** a reply frame with the given result */
	public static byte[] reply(int result, String fid) {
		byte[] id = fid.getBytes(StandardCharsets.US_ASCII);
		byte[] out = new byte[id.length + 5];
		out[0] = (byte) JniOpenDoorProtocol.HEAD;
		out[1] = (byte) (id.length + 2);
		out[2] = (byte) JniOpenDoorProtocol.CMD_OPEN_REPLY;
		out[3] = (byte) result;
		System.arraycopy(id, 0, out, 4, id.length);
		for (int i = 1; i < out.length - 1; i++) {
			out[out.length - 1] ^= out[i];
		}
		return out;
	}
}
