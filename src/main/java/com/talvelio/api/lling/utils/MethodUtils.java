/*
 * Helpers for the open-door flow: building the BLE and V3 open packs, judging a lock's reply,
 * decoding an open key, and reading device facts such as the WiFi and Bluetooth MACs. getLODPack
 * and decodeKey let JniOpenDoorProtocol fill a 512-byte scratch buffer, then copy out only the
 * length it returns. Invalid input mostly gives null instead of an exception, so callers must
 * check the result.
 */
package com.talvelio.api.lling.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.talvelio.ddkm.protocol.JniOpenDoorProtocol;
import com.talvelio.ddkm.protocol.OpenDoorResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MethodUtils {

    /**
     * 去掉以0xFE开头的包头(长度在第3、4字节)，返回剩余数据
     */
    public static byte[] filterWXPackage(byte[] bytes) {
        // Null or empty input gives null.
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        int wxPackLen = 0;
        // The hex-text comparison is the same as testing (bytes[0] & 0xff) == 0xFE; input with any
        // other first byte keeps a length of 0 and comes back as a whole copy.
        if ("FE".equals(Integer.toHexString(bytes[0] & 0xff).toUpperCase())) {
            if (bytes.length < 4) {
                return null;
            }
            // Big-endian length from bytes 2 and 3, and that many bytes are dropped from the
            // front: a 20-byte input starting FE ?? 00 08 returns its last 12 bytes.
            wxPackLen = ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
        }
        // A length past the end gives null, while a length equal to the array size gives an empty
        // array.
        if (wxPackLen > bytes.length) {
            return null;
        }

        byte[] results = new byte[bytes.length - wxPackLen];

        System.arraycopy(bytes, wxPackLen, results, 0, bytes.length - wxPackLen);

        return results;

    }

    /**
     * 获取蓝牙开门包
     * 
     * @param fid
     * @return
     */
    public static byte[] getLODPack(String fid) {

        byte[] tempPackBytes = new byte[512];

        // The fid followed by the current time in decimal milliseconds, so each pack differs; for
        // example a 26-character fid plus 13 digits is 39 bytes, framed into 43.
        byte[] fidByte = (fid + "" + System.currentTimeMillis()).getBytes();

        final int len = JniOpenDoorProtocol.BulidOpenDoorCMD(fidByte, fidByte.length, tempPackBytes);

        // BulidOpenDoorCMD gives 0 for empty input and -1 when the data exceeds 254 bytes or the
        // buffer; both become null here.
        if (len <= 0) {
            return null;
        }

        byte[] packBytes = new byte[len];

        System.arraycopy(tempPackBytes, 0, packBytes, 0, len);

        return packBytes;
    }

    /**
     * 获取V3开门包
     * 
     * @param sn 13位设备SN
     * @return 开门包；SN无效时返回空
     */
    public static byte[] getV3OpenDoorPack(String sn) {
        // The SN must be exactly 13 characters.
        if (TextUtils.isEmpty(sn) || sn.length() != 13) {
            return null;
        }

        byte[] value = new byte[13];

        // Byte 0 is fixed at 0x11; bytes 1 to 12 are SN characters 2 to 13, each raised by its
        // position, and the first SN character is not used.
        value[0] = 0x11;

        String tempStr = sn.substring(1);

        char[] tempChars = tempStr.toCharArray();

        for (int i = 0; i < tempStr.length(); i++) {
            // For "2AABBCCDDEEFF" the first three become 'A'+1 = 66, 'A'+2 = 67 and 'B'+3 = 69;
            // the cast keeps only the low 8 bits.
            value[i + 1] = (byte) (tempChars[i] + (i + 1));
        }

        return value;

    }

    /**
     * 是否开门成功
     * 
     * @param deviceSN 设备SN
     * @param openResult 开门应答数据
     * @return 是否开门成功
     */
    public static boolean isOpenSuccess(String deviceSN, byte[] openResult) {

        if (openResult == null || openResult.length == 0) {
            return false;
        }

        // A single leading 0x06 counts as success without parsing the rest.
        if (openResult[0] == 0x06) {
            return true;
        }

        // A malformed frame gets result -1 from HandlerCMD, so it reads as a failed open.
        final OpenDoorResult result = JniOpenDoorProtocol.HandlerCMD(openResult, openResult.length);
        L.i("AppReceiver:fid=" + result.getfid());
        L.i("AppReceiver:result=" + result.getResult());
        return result.getResult() == Constants.RESULT_OPENDOOR_SUCCESS;

    }

    /** 解密开门KEY */
    public static String decodeKey(String encryptKey) {

        byte[] tempKey = new byte[512];

        // Each char keeps only its low 8 bits, so the key is expected to be ASCII; a null key
        // throws NullPointerException in parseToByte.
        byte[] keyBytes = parseToByte(encryptKey);

        final int len = JniOpenDoorProtocol.decodeKey(keyBytes, keyBytes.length, tempKey);

        L.i("len=" + len);
        // decodeKey gives 0 when DesJniDeviceUtil cannot decode the key or the plaintext exceeds
        // 512 bytes; CiphersTest checks that "NOTAKEY" yields null.
        if (len == 0) {
            return null;
        }

        byte[] decodeByte = new byte[len];

        System.arraycopy(tempKey, 0, decodeByte, 0, len);

         // Built with the platform's default charset.
         return new String(decodeByte);

    }

    private static byte[] parseToByte(String str) {

        int len = str.length();

        byte[] result = new byte[len];

        for (int i = 0; i < len; i++) {
            result[i] = (byte) str.charAt(i);
        }

        return result;

    }

    /**
     * 获取当前WIFI的MAC地址
     * 
     * @param context
     * @return
     */
    public static String getWifiMAC(Context context) {

        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // The manager or connection info can be missing, in which case the result is null.
        WifiInfo info = (wifiMgr == null) ? null : wifiMgr.getConnectionInfo();

        String macAddress = null;

        /**
         * 不为空，则获取并赋值
         */
        if (info != null) {
            macAddress = info.getMacAddress();
        }

        // An empty or all-zero address is treated as unknown and gives null.
        if (TextUtils.isEmpty(macAddress) || macAddress.equals("00:00:00:00:00:00")) {
            return null;
        }

        return macAddress;
    }

    public static String getBluetoothMac(Activity activity) {
        final int REQUEST_ENABLE_BT = 3;

        String btMac = null;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A phone without a Bluetooth adapter gives null.
        if (adapter != null) {
            if (!adapter.isEnabled()) {
                // The adapter is switched on without asking the user before its address is read.
                adapter.enable();
            }
            btMac = adapter.getAddress();
        }

        return btMac;
    }

    /**
     * 获取应用包名
     * 
     * @return 如果上下文可用，则返回包名 ;否则返回空
     */
    public static String getAppPackName(Context context) {

        // A null context gives null instead of throwing.
        if (context != null) {
            return context.getPackageName();
        }

        return null;
    }

    public static void sendBroadcast(Context context, String action, Bundle bundle) {

        Intent intent = new Intent(action);

        // The bundle is optional; without one the broadcast carries only the action.
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        context.sendBroadcast(intent);
    }

    public static boolean isV3Key(String key){
        L.i("isV3Key");
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        // Accepts ASCII letters and digits only; for example "AB12" matches and "AB-12" does not.
        // The empty string would match the star, which is why the emptiness check comes first. The
        // pattern is compiled again on each call.
        Pattern pattern = Pattern.compile("^([0-9a-zA-Z]*)$");

        Matcher matcher = pattern.matcher(key);

        return matcher.matches();
    }

}
