package com.ralrelia.device.key;

import android.text.TextUtils;

import com.talvelio.api.lling.utils.Logger;

/**
 * 一个key，一个设备fid，设备名称，密码，有效期
 */

public abstract class  DeviceKey {

    /**
     * 设备类型
     */
    protected int type = 0;

    /**
     * 设备id
     */
    protected String fid;

    /**
     * 设备名称
     */
    protected String name;

    /**
     * 密码
     */
    protected String pwd;

    /**
     * 密钥
     */
    protected String key;

    /**
     * 设备mac地址
     */
    protected String mac;

    /**
     * 序列号
     */
    protected String snCode;

    /**
     * 有效期（毫秒时间戳）
     */
    protected long effectDate;

    /**
     * Stores every value as given with no null checks. Subclasses work out name and pwd before
     * calling this.
     */
    public DeviceKey(String key, String fid, int type, String name, String pwd, String mac, String snCode, long effectDate) {
        this.key = key;
        this.fid = fid;
        this.type = type;
        this.name = name;
        this.pwd = pwd;
        this.mac = mac;
        this.snCode = snCode;
        this.effectDate = effectDate;
    }

    /**
     * key版本
     */
    public abstract int getVersion();

    /**
     * 设备id
     */
    public String getFid() {
        return fid;
    }

    /**
     * 设备名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置设备名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获得密码
     */
    public String getPwd() {
        return pwd;
    }

    /**
     * 设置密码
     */
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * 获得序列号
     */
    public String getSnCode() {
        return snCode;
    }

    /**
     * 获取key
     */
    public String getKey() {
        return key;
    }

    /**
     * 该设备是否在有效期内
     *
     * @return true:有效  false：过期
     */
    public boolean isEffective() {
        // Uses a strict comparison, so a key whose effectDate equals the current millisecond
        // already counts as expired.
        return effectDate > System.currentTimeMillis();
    }

    /**
     * 该设备密码是否还有10天失效
     */
    public boolean isNearExpiry() {
        // Ten days is 864,000,000 ms, which still fits in an int. This is also true once the key
        // has expired, because the difference is then negative.
        return effectDate - System.currentTimeMillis() < 10 * 24 * 60 * 60 * 1000;
    }

    /**
     * 是否支持QR code
     *
     * @return true:支持     false:不支持
     */
    public boolean supportsQrCode() {
        Logger.d("hasSupportQRCode:" + snCode);
        // Only the first snCode character is read, as a hex digit. For example, "1…" gives 1,
        // which returns false, and "A…" gives 10, which returns true. A null or empty snCode
        // returns false before any parsing, and a character that is not a hex digit gives -1.
        if (TextUtils.isEmpty(snCode) || (Character.digit(snCode.charAt(0), 16) < 2)) {
            Logger.w("hasSupportQRCode Exception!!!" + snCode);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("key:" + key);
        result.append(",fid:" + fid);
        result.append(",type:" + type);
        result.append(",name:" + name);
        result.append(",pwd:" + pwd);
        result.append(",mac:" + mac);
        result.append(",SNCode:" + snCode);
        result.append(",effecDate:" + effectDate);
        return super.toString();
    }
}
