/*
 * Base class for serial-number parsers. parse checks the length, reads the device type from the
 * first hex character, asks the subclass for the MAC, derives a five-digit device name from the
 * MAC, asks the subclass for the fid and stores all of it in one DeviceInfo. Subclasses supply
 * only the length and the two formatting steps; the hex and decimal padding helpers are shared.
 */
package com.ralrelia.device.creator;

import com.ralrelia.device.key.DeviceInfo;

/**
 * 序列号解析器基类<br/>
 */
public abstract class SeriParser
{
    // 设备信息
    private DeviceInfo deviceInfo = null;

    abstract String macFromSeri(int deviceType, String seriCode) throws SeriException;

    /**
     * 功能简述: 由MAC地址和设备名生成fid<br/>
     * 
     * @param mac
     * @param deviceName
     * @return
     */
    abstract String formatMac(String mac, String deviceName);

    abstract int getCodeLength();

    /**
     * Each parser owns a single DeviceInfo that parse fills and returns, so a second parse on the
     * same instance overwrites the object handed out by the first.
     */
    public SeriParser()
    {
        deviceInfo = new DeviceInfo();
    }

    private String buildCheckCode(String mac)
    {
        StringBuilder checkCode = new StringBuilder();
        // Takes the last byte, then the one before it, e.g. ...:12:34 gives 3412, which is 13330
        // in decimal.
        checkCode.append(mac.substring(mac.length() - 2)).append(mac.substring(mac.length() - 5, mac.length() - 3));
        return toPaddedDec(checkCode.toString(), 5);
    }

    protected String toPaddedHex(int value, int length)
    {
        // Hex digits are lower-case and values longer than length are not cut, so callers can
        // detect overflow by the result length.
        StringBuilder sb = new StringBuilder(Integer.toHexString(value));
        while (sb.length() < length)
        {
            sb.insert(0, "0");
        }

        return sb.toString();
    }

    protected String toPaddedDec(String value, int length)
    {
        // value is parsed as hex; the decimal result is left-padded with zeros but never
        // truncated.
        int intVal = Integer.parseInt(value, 16);
        StringBuilder sb = new StringBuilder(String.valueOf(intVal));
        while (sb.length() < length)
        {
            sb.insert(0, "0");
        }

        return sb.toString();
    }

    /**
     * 从设备的序列号中解析出设备信息<br/>
     * 
     * @param seriCode 设备序列号<br/>
     */
    public DeviceInfo parse(String seriCode)
    {
        try
        {
            // A null or wrong-length serial fails here, before any substring call.
            if (null == seriCode || seriCode.length() != getCodeLength())
            {
                // 序列号错误
                throw new SeriException(this, "seriCode:" + seriCode + " format error!");
            }
            // A non-hex first character throws NumberFormatException, which leaves through
            // sneakyThrow unchanged.
            deviceInfo.setDeviceType(Integer.valueOf(seriCode.substring(0, 1), 16));
            String mac = macFromSeri(deviceInfo.getDeviceType(), seriCode);
            deviceInfo.setMac(mac);
            deviceInfo.setDeviceName(buildCheckCode(deviceInfo.getMac()));

            deviceInfo.setFid(formatMac(deviceInfo.getMac(), deviceInfo.getDeviceName()));

            deviceInfo.setSerialCode(seriCode);
            return deviceInfo;
        }
        catch (Throwable t)
        {
            // SeriException不在方法签名中声明，原样抛出
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
