/*
 * Runs Bluetooth pairing operations on a device by reflection. Each method looks up a method by
 * name on btClass, invokes it on the device and returns its Boolean result. Any exception during
 * the lookup, the call or the unboxing is logged and turns into false, so callers only ever see
 * true or false.
 */
package com.talvelio.api.lling.bluetooth.v2;

import android.bluetooth.BluetoothDevice;

import com.talvelio.api.lling.utils.L;

import java.lang.reflect.Method;

public class BT_ClsUtils {
    /**
     * 与设备配对
     */
    public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) {
        boolean ret = false;
        try {
            // getMethod finds public methods, including inherited ones; if btDevice is not an
            // instance of btClass, invoke throws IllegalArgumentException and ret stays false.
            Method createBondMethod = btClass.getMethod("createBond");
            // The cast unboxes the reflected result; a null return would throw
            // NullPointerException, which the last catch turns into false.
            ret = (Boolean) createBondMethod.invoke(btDevice);
            if (ret) {
                L.d("创建配对过程成功.");
            }
        } catch (SecurityException e) {
            L.d("创建配对过程失败. : " + e.getMessage());
        } catch (IllegalArgumentException e) {
            L.d("创建配对过程失败. : " + e.getMessage());
        } catch (Exception e) {
            L.d("创建配对过程失败. : " + e.getMessage());
        }

        return ret;

    }

    /**
     * 与设备解除配对
     */
    public static boolean removeBond(Class<?> btClass, BluetoothDevice btDevice) {
        boolean ret = false;
        try {
            Method removeBondMethod = btClass.getMethod("removeBond");
            ret = (Boolean) removeBondMethod.invoke(btDevice);
            if (ret) {
                L.d("取消配对 成功.");
            }
        } catch (SecurityException e) {
            L.d("取消配对 失败. : " + e.getMessage());
        } catch (IllegalArgumentException e) {
            L.d("取消配对 失败. : " + e.getMessage());
        } catch (Exception e) {
            L.d("取消配对 失败. : " + e.getMessage());
        }
        return ret;
    }

    /**
     * 设置PIN
     */
    public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice,
            String str) {

        boolean ret = false;
        try {
            // getDeclaredMethod searches only methods declared directly on btClass, not inherited
            // ones, and matches the single byte[] parameter.
            Method setPinMethod = btClass.getDeclaredMethod("setPin",
                    new Class[] { byte[].class });
            // The PIN string becomes bytes in the platform default charset, e.g. "1234" gives four
            // bytes; a null str throws and yields false.
            ret = (Boolean) setPinMethod.invoke(btDevice,
                    new Object[] { str.getBytes() });
            if (ret) {
                L.d("设置Pin 成功.");
            }
        } catch (SecurityException e) {
            L.d("设置Pin 失败:  " + e.getMessage());
        } catch (IllegalArgumentException e) {
            L.d("设置Pin 失败 : " + e.getMessage());
        } catch (Exception e) {
            L.d("设置Pin 失败 : " + e.getMessage());
        }
        return ret;
    }

    public static boolean cancelPairingUserInput(Class<?> btClass, BluetoothDevice device) {
        boolean ret = false;
        try {
            Method cancelPairingUserInputMethod = btClass.getMethod("cancelPairingUserInput");
            ret = (Boolean) cancelPairingUserInputMethod.invoke(device);
            if (ret) {
                L.d("取消配对输入界面 成功.");
            }
        } catch (SecurityException e) {
            L.d("取消配对输入界面 失败. : " + e.getMessage());
        } catch (IllegalArgumentException e) {
            L.d("取消配对输入界面 失败. : " + e.getMessage());
        } catch (Exception e) {
            L.d("取消配对输入界面 失败.: " + e.getMessage());
        }
        return ret;
    }

}
