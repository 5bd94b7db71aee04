/*
 * Holds the fid and result from a lock's reply as read by HandlerCMD; a malformed reply gives an
 * empty fid and -1.
 */
package com.talvelio.ddkm.protocol;

/**
 * 锁的开门应答：设备fid与结果(0为开门成功)
 */
public class OpenDoorResult {
	private String fid;
	private int result;

	public OpenDoorResult(String fid, int result) {
		this.fid = fid;
		this.result = result;
	}

	public String getfid() {
		return fid;
	}

	public int getResult() {
		return result;
	}
}
