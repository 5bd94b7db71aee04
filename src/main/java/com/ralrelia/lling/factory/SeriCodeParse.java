/*
 * Base class for converting among a device's serial code, MAC address, FID and device name.
 * Subclasses supply the format-specific conversions. Each public parseFrom method validates its
 * input, then fills one SeriCodeModel created in the constructor. The fields are filled in a fixed
 * order, because each later field is derived from earlier ones: the MAC comes before the device
 * name, and both come before the FID. A second call on the same parser overwrites the fields of
 * the model it returned earlier.
 */
package com.ralrelia.lling.factory;

import com.ralrelia.lling.model.SeriCodeModel;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 序列号、MAC、FID的转换类
 * 
 */
public abstract class SeriCodeParse {

    /**
     * 存放的数据
     */
    private SeriCodeModel seriCodeModel = null;

    public SeriCodeParse() {
        seriCodeModel = new SeriCodeModel();
    }

    /**
     * 获取序列号的长度
     * @return
     */
    abstract int getSeriCodeLen();
    
    /**
     * 根据类型和MAC获取对应序列号
     * @param type 类型
     * @param mac
     * @return
     */
    abstract String parseToSeriCodeFromMac(int type, String mac)
            throws DataFormatError;

    /**
     * 根据类型和fid获取对应的MAC
     * @param type
     * @param fid
     * @return
     */
    abstract String parseToMacFromFid(int type, String fid);
    
    /**
     * 根据MAC与设备名称获取FID
     * @param mac
     * @param deviceName
     * @return
     */
    abstract String parseToFidFromMac(String mac, String deviceName);
    
    /**
     * 根据类型和序列号获取对应的MAC
     * @param type
     * @param seriCode
     * @return
     */
    abstract String parseToMacFromSeriCode(int type, String seriCode)
            throws DataFormatError;

    /**
     * mac地址获取设备名称
     * @param mac
     * @return
     */
    private String parseToDeviceNameFromMac(String mac) {
        // Takes the last byte and the one before it from a colon-separated MAC. For example,
        // "AA:BB:CC:DD:1E:2F" gives "2F1E", which is 12062. Values up to 0xFFFF fit in five
        // digits, and smaller ones are zero-padded, so "00:01" ends become "00256".
        StringBuilder seriCodeBuilder = new StringBuilder();
        seriCodeBuilder.append(mac.substring(mac.length() - 2))
                .append(mac.substring(mac.length() - 5, mac.length() - 3));
        return hexToDecimalStr(seriCodeBuilder.toString(), 5);
    }

    
    /**
     * 十进制数转16进制字符串，不足长度前补0
     * @param parseInt
     * @param length
     * @return String
     */
    protected String decimalToHex(int parseInt, int length) {
        // Letters come out in lowercase, and longer values are not truncated. For example, (255,
        // 4) gives "00ff". A negative int yields eight two's-complement digits.
        StringBuilder hexStr = new StringBuilder(Integer.toHexString(parseInt));
        for (int i = hexStr.length(); i < length; i++) {
            hexStr.insert(0, "0");
        }
        return hexStr.toString();
    }

    /**
     * 16进制字符转十进制字符，不足长度前补0
     * @param hexStr
     * @param length
     * @return
     */
    protected String hexToDecimalStr(String hexStr, int length) {
        // A non-hex input throws NumberFormatException. For example, ("1F", 5) gives "00031".
        StringBuilder decimalBuilder = new StringBuilder(
                String.valueOf(Integer.parseInt(hexStr, 16)));
        for (int i = decimalBuilder.length(); i < length; i++) {
            decimalBuilder.insert(0, "0");
        }
        return decimalBuilder.toString();
    }

    /**
     * 通过type与FID设置参数
     * @param type
     * @param fid
     * @return
     * @throws DataFormatError
     */
    public SeriCodeModel parseFromFid(int type, String fid)
            throws DataFormatError {
        // The FID must be exactly 26 characters. The MAC is derived from it, then the name and the
        // upper-cased serial code are derived from that MAC.
        if (fid == null || fid.length() != 26) {
            throw new DataFormatError(fid + " format error!");
        }
        seriCodeModel.setType(type);
        seriCodeModel.setFid(fid);
        seriCodeModel.setMac(parseToMacFromFid(type, fid));
        seriCodeModel.setDeviceName(parseToDeviceNameFromMac(seriCodeModel
                .getMac()));
        seriCodeModel.setSeriCode(parseToSeriCodeFromMac(type, seriCodeModel.getMac()).toUpperCase());
        return seriCodeModel;
    }

    /**
     * 根据设备类型以及MAC地址，转换成其它参数
     * @param type
     * @param mac
     * @return
     * @throws DataFormatError
     */
    public SeriCodeModel parseFromMac(int type, String mac)
            throws DataFormatError {
        // 判断是否是MAC格式
        Pattern pattern = Pattern.compile("^[A-F0-9]{2}(:[A-F0-9]{2}){5}$");
        // Only uppercase hex pairs joined by colons match, so a lowercase MAC is rejected. A null
        // MAC throws NullPointerException here.
        Matcher matcher = pattern.matcher(mac);
        if (!matcher.matches()) {
            throw new DataFormatError("MAC:" + mac + " format error!");
        }
        // mac转fid
        
        seriCodeModel.setType(type);
        seriCodeModel.setMac(mac);
        seriCodeModel.setDeviceName(parseToDeviceNameFromMac(mac));
        seriCodeModel.setFid(parseToFidFromMac(mac, seriCodeModel.getDeviceName()));
        seriCodeModel.setSeriCode(parseToSeriCodeFromMac(type, mac).toUpperCase());
        return seriCodeModel;
    }

    /**
     * 对外接口<br>
     * 根据"序列号"解析成其它参数
     * @return SeriCodeModel
     */
    public SeriCodeModel parseFromSeriCode(final String seriCode)
            throws DataFormatError {
        // The length must equal the subclass's fixed serial length.
        if (seriCode == null || seriCode.length() != getSeriCodeLen()) {
            throw new DataFormatError("seriCode:" + seriCode + " format error!");
        }

        // 解析出序列号，并转化为MAC地址
        seriCodeModel.setType(Integer.valueOf(seriCode.substring(0, 1), 16));
        seriCodeModel.setMac(parseToMacFromSeriCode(seriCodeModel.getType(),
                seriCode));
        seriCodeModel.setDeviceName(parseToDeviceNameFromMac(seriCodeModel
                .getMac()));
        seriCodeModel.setFid(parseToFidFromMac(seriCodeModel.getMac(),
                seriCodeModel.getDeviceName()));
        // The serial code is stored exactly as given. The other two paths upper-case the derived
        // serial code.
        seriCodeModel.setSeriCode(seriCode);
        
        return seriCodeModel;
    }

    /**
     * This is an inner class, so each instance needs an enclosing parser. Because it extends
     * IOException, it is a checked exception.
     */
    public class DataFormatError extends IOException {
        public DataFormatError(String detailMessage) {
            super(detailMessage);
        }
    }


}
