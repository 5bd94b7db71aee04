/*
 * Builds a MAC address by splitting the 12 characters after a 13-character serial's leading type
 * character into six hex pairs, e.g. 1a0b1c2d3e4f5 gives A0:B1:C2:D3:E4:F5. It then formats that
 * MAC into a 26-digit fid; deviceType is not used.
 */
package com.ralrelia.device.creator;

public class Length13Parser extends SeriParser
{

    @Override
    String formatMac(String mac, String deviceName)
    {
        // For A0:01:02:03:04:05 with device name 01284, the fields are 160, 00258, 01284, 003 and
        // 01029, giving 00116000258001284000301029; each field has a fixed width, so the result is
        // always 26 digits.
        StringBuilder sb = new StringBuilder("001");
        sb.append(toPaddedDec(mac.substring(0, 2), 3));
        sb.append(toPaddedDec(mac.substring(3, 8).replace(":", ""), 5));
        sb.append("0" + deviceName);
        sb.append("0");
        sb.append(toPaddedDec(mac.substring(mac.length() - 8, mac.length() - 6), 3));
        sb.append(toPaddedDec(mac.substring(mac.length() - 5).replace(":", ""), 5));
        return sb.toString();
    }

    @Override
    int getCodeLength()
    {
        return 13;
    }

    @Override
    String macFromSeri(int deviceType, String seriCode)
    {
        StringBuilder sb = new StringBuilder();
        String subSeriCode = seriCode.substring(1);
        int length = subSeriCode.length();
        for (int i = 0; i < length; i += 2)
        {
            sb.append(subSeriCode.substring(i, i + 2));
            sb.append(":");
        }
        return sb.deleteCharAt(sb.length() - 1).toString().toUpperCase();
    }

}
