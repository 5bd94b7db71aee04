/*
 * Turns an array of Open Key strings into LLingDevice objects through the shared factory
 * singleton. It drops keys the factory rejects and, in one overload, keys whose validity check
 * fails. Problems are reported as broadcasts: each Constants action suffix is prefixed with the
 * app package name, read once in the constructor, and the offending key travels in a Bundle under
 * KEY_OPEN_KEY. The Context passed in is kept and used for every later broadcast.
 */
package com.talvelio.api.lling.utils;

import android.content.Context;
import android.os.Bundle;

import com.talvelio.api.lling.exception.LLingParamsException;
import com.ralrelia.lling.factory.LLingDeviceFactoryImpl;
import com.ralrelia.lling.model.LLingDevice;

import java.util.ArrayList;
import java.util.List;

/** 设备校验操作工具类 */
public class DeviceVerifyUtils {

    private Context context = null;
    private LLingDeviceFactoryImpl llingDeviceFactory = null;

    private String appPackName = null;

    /**
     * Fetches the factory singleton and the package name once, so every later call reuses them.
     */
    public DeviceVerifyUtils(Context context) {
        this.context = context;
        llingDeviceFactory = LLingDeviceFactoryImpl.getSingle();
        appPackName = MethodUtils.getAppPackName(context);
    }

    /**
     * Keeps, in input order, only devices whose key is in a valid state. Expired keys and keys
     * rejected with LLingParamsException are broadcast only when isNotify is true. The
     * soon-to-expire warning is sent regardless of isNotify, and that device is still kept. A null
     * from the factory is skipped silently, while a null keys array throws NullPointerException.
     */
    public List<LLingDevice> getValidDevices(String[] keys, boolean isNotify) {
        List<LLingDevice> devices = new ArrayList<LLingDevice>();
        LLingDevice device = null;
        for (String key : keys) {
            try {
                device = llingDeviceFactory.createLLingDevice(key);
                /** 开门KEY有效性校验 */
                if (device != null) {
                    if (!device.isKeyValidState()) {
                        if (isNotify) {
                            notifyError(Constants.ACTION_LLING_KEY_TIME_VERIFY_ERROR, key);
                        }
                    } else {
                        if (device.isKeySoonVerify()) {
                            notifyError(Constants.ACTION_LLING_KEY_TIME_SOON_VERIFY_WARN, key);
                        }
                        if (device != null) {
                            devices.add(device);
                        }
                    }

                }
            } catch (LLingParamsException e) {
                // Only this exception type is caught; any other exception from the factory ends
                // the loop and propagates.
                e.printStackTrace();
                // 格式错误的KEY不加入结果
                if (isNotify) {
                    notifyError(Constants.ACTION_LLING_KEY_FORMAT_ERROR, key);
                }
            }
        }
        return devices;
    }

    /**
     * Every key the factory parses is kept, with no validity check and no broadcast, so expired
     * keys are included.
     */
    public List<LLingDevice> getValidDevices(String[] keys) {
        List<LLingDevice> devices = new ArrayList<LLingDevice>();
        LLingDevice device = null;
        for (String key : keys) {
            try {
                device = llingDeviceFactory.createLLingDevice(key);
                if (device != null) {
                    devices.add(device);
                }
            } catch (LLingParamsException e) {
                e.printStackTrace();
            }
        }
        return devices;
    }

    /**
     * 广播KEY校验错误
     * 
     * @param action 广播动作(不含包名前缀)
     * @param key Open Key
     */
    private void notifyError(String action, String key) {
        // A fresh Bundle per call carries only the key; the full action is the package name plus
        // the suffix.
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_OPEN_KEY, key);
        MethodUtils.sendBroadcast(context, appPackName + action, bundle);
    }

}
