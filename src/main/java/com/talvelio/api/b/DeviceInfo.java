/*
 * Plain holder of device identifiers. Its toString prints each field after a label, for example
 * Device_ID='x', and a field that was never set prints as null.
 */
package com.talvelio.api.b;

public class DeviceInfo{

    private String deviceId; //Device_ID唯一标
    
    private String macAddress;//Mac_Adress:MAC 地址

    private String serialNum;//Serial_num:系统序列号

    private String model;//Model;型号

    private String simSerialNum;

    @Override
    public String toString() {
        return "GeqBean{" +
                "Device_ID='" + deviceId + '\'' +
                ", Mac_Adress='" + macAddress + '\'' +
                ", Serial_num='" + serialNum + '\'' +
                ", Model='" + model + '\'' +
                ", SimSerialNum='" + simSerialNum + '\'' +
                '}';
    }
}
