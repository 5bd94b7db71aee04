/*
 * Holds the basic identity of one device. The versioned DeviceKey constructors read it to fill the
 * fid, type, name, MAC and serial. It is a plain mutable holder and does no validation.
 */
package com.ralrelia.device.key;

/**
 * 设备基本信息
 */

public class DeviceInfo {

    /**
     * 设备id
     */
    private String fid;

    /**
     * 设备mac地址
     */
    private String mac;

    /**
     * 序列号
     */
    private String serialCode;

    /**
     * 设备名称
     */
    private String deviceName;

    /**
     * 设备类型
     */
    private int deviceType = 1;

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

    /**
     * The version-3 and version-5 keys derive their password from this value, and
     * DeviceAuthSection reads its last 12 characters as hex. That path therefore needs at least 12
     * hex characters.
     */
    public String getSerialCode() {
        return serialCode;
    }

    public void setSerialCode(String serialCode) {
        this.serialCode = serialCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * deviceType is left out of this text.
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("fid:" + fid);
        buffer.append("\nmac:" + mac);
        buffer.append("\ndeviceName:" + deviceName);
        buffer.append("\nseriCode:" + serialCode);
        return buffer.toString();
    }
}
