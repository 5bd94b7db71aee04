/*
 * Builds a version-5 device key the same way as the version-3 key, with a password taken from the
 * serial and an expiry from DigitCodec, and adds an index. DeviceListSection casts its keys to
 * this type and encodes their sorted indexes.
 */
package com.ralrelia.device.key;

import com.ralrelia.qr.util.DigitCodec;

import java.util.Date;

public class DeviceKeyV5 extends DeviceKey {
    private final int version = 5;

    // 去掉第一个字符后，将其余字符倒序
    private static String reverse(String text) {
        StringBuffer result = new StringBuffer();
        for (int i = 1; i < text.length(); i++) {
            result.insert(0, text.substring(i, i + 1));
        }
        return result.toString();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getVersion() {
        return version;
    }

    /**
     * @param info       设备基本信息
     * @param timestamp  时间戳
     */
    public DeviceKeyV5(String key, DeviceInfo info, long timestamp, int recordType, int index) {
        super(
                key,
                info.getFid(),
                info.getDeviceType(),
                "LL" + info.getDeviceName(),//设备名称
                reverse(info.getSerialCode()),//密码
                info.getMac(),
                info.getSerialCode(),
                DigitCodec.toDate(new Date(timestamp), recordType).getTime());
        this.key = key;
        setIndex(index);
    }

    /**
     * The constructor sets it through setIndex after the super call. It can change later through
     * setIndex, which changes the output of any DeviceListSection built after that.
     */
    private int index;
}
