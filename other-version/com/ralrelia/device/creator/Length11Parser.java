/*
 * Derives a six-byte MAC address from an 11-character serial number and formats it into a 26-digit
 * fid. The first two bytes come from a prefix list indexed by serial digits 1-2. The last four
 * come from subtracting the bytes of cipherKey from the bytes written as hex in serial characters
 * 3-10.
 */
package com.ralrelia.device.creator;

import java.util.ArrayList;

public class Length11Parser extends SeriParser
{

    private String cipherKey = "13524678"; // 秘钥

    private ArrayList<String> ouiPrefixes = null; // 组织唯一性标识符前缀

    private int[] keyOffsets = { 17, 34, 51, 68 };

    public Length11Parser()
    {
        ouiPrefixes = new ArrayList<String>();
        ouiPrefixes.add("AE:A2");
        ouiPrefixes.add("44:33");
        ouiPrefixes.add("46:33");
        ouiPrefixes.add("00:0E");
        ouiPrefixes.add("00:29");
        ouiPrefixes.add("A0:C1");
        ouiPrefixes.add("00:99");
        ouiPrefixes.add("A0:01");
        ouiPrefixes.add("B0:01");
        ouiPrefixes.add("20:F4");
    }

    @Override
    int getCodeLength()
    {
        return 11;
    }

    private byte[] buildCheckCode(String sourceText)
    {
        // Two hex characters make one byte, so the 8 characters after the prefix digits and the 8
        // of cipherKey each give 4 bytes; an odd trailing character would be ignored.
        byte[] binaryCode = new byte[sourceText.length() / 2];
        char[] charCode = sourceText.toCharArray();
        for (int i = 0; i < binaryCode.length; i++)
        {
            byte msb = hexCharToByte(charCode[2 * i]);
            byte lsb = hexCharToByte(charCode[2 * i + 1]);
            binaryCode[i] = (byte) (msb << 4 | lsb);
        }
        return binaryCode;
    }

    private byte hexCharToByte(char hex)
    {
        // A character outside 0-9 and A-F yields -1, which in buildCheckCode sets every bit of the
        // byte instead of throwing.
        return (byte) "0123456789ABCDEF".indexOf(Character.toUpperCase(hex));
    }

    @Override
    String macFromSeri(int deviceType, String seriCode)
    {
        // Digits 1-2 are read as a decimal index, so only 00 to 09 select one of the ten entries;
        // larger values throw IndexOutOfBoundsException.
        String prefix = ouiPrefixes.get(Integer.valueOf(seriCode.substring(1, 3))); // extract
                                                                                    // prefix
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(":");
        byte[] binaryCode = buildCheckCode(seriCode.substring(3));
        byte[] byteCode = buildCheckCode(cipherKey);
        for (int i = 0; i < byteCode.length; i++)
        {
            // Subtraction wraps modulo 256, e.g. serial pair 1A (26) minus key pair 2C (44) gives
            // 238, written as ee and upper-cased at the end.
            sb.append(toPaddedHex((binaryCode[i] - byteCode[i]) & 0xFF, 2));
            sb.append(":");
        }
        return sb.deleteCharAt(sb.length() - 1).toString().toUpperCase();
    }

    @Override
    String formatMac(String mac, String deviceName)
    {
        StringBuilder sb = new StringBuilder("001");
        sb.append(toPaddedDec(mac.substring(0, 2), 3));
        sb.append(toPaddedDec(mac.substring(3, 8).replace(":", ""), 5));

        sb.append("0" + deviceName);
        sb.append("0");
        sb.append(toPaddedDec(mac.substring(mac.length() - 8, mac.length() - 6), 3));
        sb.append(toPaddedDec(mac.substring(mac.length() - 5).replace(":", ""), 5));
        return sb.toString();
    }

}
