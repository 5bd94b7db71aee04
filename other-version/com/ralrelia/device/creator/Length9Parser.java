/*
 * Builds a MAC address for a 9-character serial number from a prefix chosen by device type and
 * from the serial's decimal fields. It formats the MAC into a 26-digit fid whose first 11 digits
 * are zeros.
 */
package com.ralrelia.device.creator;

public class Length9Parser extends SeriParser
{

    @Override
    String formatMac(String mac, String deviceName)
    {
        StringBuilder sb = new StringBuilder("00000000000");
        sb.append("0" + deviceName);
        sb.append("0");
        sb.append(toPaddedDec(mac.substring(mac.length() - 8, mac.length() - 6), 3));
        sb.append(toPaddedDec(mac.substring(mac.length() - 5).replace(":", ""), 5));
        return sb.toString();
    }

    @Override
    int getCodeLength()
    {
        return 9;
    }

    @Override
    String macFromSeri(int deviceType, String seriCode) throws SeriException
    {
        StringBuilder sb = null;
        // Device types 1 and 4 share one prefix, and 2 and 3 the other; any other type raises
        // SeriException, which parse rethrows.
        switch (deviceType)
        {
            case 1:
            case 4:
                sb = new StringBuilder("00:0E:0B:");
                break;
            case 2:
            case 3:
                sb = new StringBuilder("44:33:4C:");
                break;
            default:
                throw new SeriException(this, "seriCode error!!!" + seriCode);
        }
        // The last five digits are read as decimal and written as hex, e.g. serial 101004660 gives
        // 4660 = 1234, appended low byte first as 34:12; a value above 65535 needs five hex digits
        // and is rejected. Digits 1-3, here 010, give 0A, so the MAC is 00:0E:0B:34:12:0A.
        String str = toPaddedHex(Integer.valueOf(seriCode.substring(seriCode.length() - 5)), 4);
        if (str.length() > 4)
        {
            throw new SeriException(this, "seriCode error!!!" + seriCode);
        }
        sb.append(str.substring(str.length() - 2));
        sb.append(":");
        sb.append(str.substring(0, 2));
        sb.append(":");
        sb.append(toPaddedHex(Integer.valueOf(seriCode.substring(1, 4)), 2));

        return sb.toString().toUpperCase();
    }

}
