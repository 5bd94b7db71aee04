/*
 * Builds a version-2 device key from a DeviceInfo plus a key, password, expiry timestamp and
 * remark, and puts "LLING" in front of the device name. It keeps the base class's expiry checks
 * and replaces the QR-code test with a stricter check on the serial's first character.
 */
package com.ralrelia.device.key;

import android.text.TextUtils;

import com.talvelio.api.lling.utils.Logger;

public class DeviceKeyV2 extends DeviceKey {

    private final int version = 2;
    private String remark;

    public DeviceKeyV2(DeviceInfo info, String key, String pwd, long effectDate, String remark) {
        super(key, info.getFid(), info.getDeviceType(), "LLING" + info.getDeviceName(), pwd, info.getMac(), info.getSerialCode(), effectDate);
        this.remark = remark;
    }

    @Override
    public boolean isEffective() {
        return effectDate > System.currentTimeMillis();
    }

    /**
     * 该设备密码是否还有10天失效
     */
    @Override
    public boolean isNearExpiry() {
        return effectDate - System.currentTimeMillis() < 10 * 24 * 60 * 60 * 1000;
    }

    /**
     * 是否支持QR code
     *
     * @return true:支持     false:不支持
     */
    @Override
    public boolean supportsQrCode() {
        Logger.d("hasSupportQRCode:" + snCode);
        Logger.d("hasSupportQRCode:" + key);
        try {
            // The first serial character is parsed as a hex digit and must be at least 7, so "7…"
            // or "C…" returns true and "6…" returns false. A non-hex first character throws
            // NumberFormatException, which the catch below turns into false.
            if (TextUtils.isEmpty(snCode) || (Integer.valueOf(snCode.substring(0, 1), 16) < 7)) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            Logger.d("V2 hasSupportQRCode exception");
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int getVersion() {
        return version;
    }

}
