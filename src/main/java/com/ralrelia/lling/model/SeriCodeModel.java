/*
 * Groups a device's fid, MAC, serial code, device name and type. LLingV3Device reads all of them
 * through the getters.
 */
package com.ralrelia.lling.model;

public class SeriCodeModel {

	private String fid;
	private String mac;
	private String seriCode;
	private String deviceName;
	/**
	 * Starts at 1, unlike LLingDevice, whose type starts at 0.
	 */
	private int type = 1;// default

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getSeriCode() {
		return seriCode;
	}
	public void setSeriCode(String seriCode) {
		this.seriCode = seriCode;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();
		builder.append("fid:"+fid);
		builder.append("\nmac:"+mac);
		builder.append("\ndeviceName:"+deviceName);
		builder.append("\nseriCode:"+seriCode);
		return builder.toString();
	}
}
