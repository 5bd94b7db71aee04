/*
 * Masks account text into a hex string using one byte derived from a numeric key, and reverses it.
 * encypt XORs each source byte with the mask, 0x7E and its position, writing two hex digits per
 * byte. decode parses the key from hex, rebuilds the same mask and applies the same XORs to each
 * pair. Because XOR undoes itself, round-trips hold for fewer than 256 single-byte characters.
 */
package com.talvelio.api.lling.utils;

import android.annotation.SuppressLint;

/**
 * 开门码加解密工具类
 */
@SuppressLint("SimpleDateFormat")
public class EncyptUtil {

    /**
     * 将账号信息使用KEY进行加密
     * 
     * @param source 账号信息
     * @param key 加密用的KEY
     * @return 返回加密后的十六进制字符串
     */
    public static String encypt(String source, long key) {

        StringBuffer encyptBuffer = new StringBuffer();
        // Only the low byte matters: the low bytes of key>>24, >>16, >>8 and key are XORed, then
        // inverted. Example: key 0x01020304 gives 01^02^03^04 = 04, inverted 0xFB.
        byte keyByte = (byte) ~(key >> 24 ^ key >> 16 ^ key >> 8 ^ key);
        byte[] sourceByte = source.getBytes();

        for (int i = 0; i < sourceByte.length; i++) {
            // Example: 'A' (0x41) at i 0 with mask 0xFB gives 0x41^0xFB = 0xBA, then ^0x7E = 0xC4,
            // so "c4".
            int code = (((sourceByte[i] ^ (keyByte & 0xff))) ^ 0x7e) ^ i;
            String encyptByte = Integer.toHexString(code & 0xff);
            // Pads to two digits so decode can read fixed pairs.
            if (encyptByte.length() == 1) {
                encyptByte = '0' + encyptByte;
            }
            encyptBuffer.append(encyptByte);
        }
        return encyptBuffer.toString();
    }

    /**
     * 解密encypt生成的十六进制字符串
     * 
     * @param content 加密后的十六进制字符串
     * @param key 十六进制形式的KEY
     */
    public static String decode(String content, String key) {

        long keyLong = Long.parseLong(key, 16);

        // The >>> here and the >> in encypt yield the same low byte, since the two shifts differ
        // only in the top bits.
        byte keyByte = (byte) ~(keyLong >> 24 ^ keyLong >> 16 ^ keyLong >>> 8 ^ keyLong);

        int keyMask = keyByte & 0xff;

        int len = content.length();
        int charCount = len / 2;

        int index = 0;

        String tempStr = "";

        char[] decodeChar = new char[charCount];

        // Content of odd length throws StringIndexOutOfBoundsException on the last substring.
        for (int i = 0; i < len; i += 2) {
            tempStr = content.substring(i, i + 2);
            final long decoded = Integer.parseInt(tempStr, 16);

            long decodeLong = decoded ^ keyMask ^ 0x7E ^ index;

            decodeChar[index] = (char) decodeLong;

            index++;

        }

        keyLong = 0;

        return new String(decodeChar);

    }

}
