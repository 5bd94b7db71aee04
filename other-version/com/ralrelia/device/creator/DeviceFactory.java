/*
 * Turns a device key string into a DeviceKey object through one shared factory instance.
 * createDevice picks a decoding path by CryptoUtils.isV3Key. One path decodes through
 * DesJniDeviceUtil and builds a DeviceKeyV3 or DeviceKeyV5; the other decodes through KeyDecoder
 * and builds a DeviceKeyV2. Both paths read fields with the factory's KeyParser and hand the SN
 * field to SeriParserSelector, whose DeviceInfo goes into the key object. Parse failures of the
 * caught kinds are rethrown as LLingException, and an empty key yields null.
 */
package com.ralrelia.device.creator;

import android.text.TextUtils;

import com.talvelio.api.lling.exception.LLingException;
import com.talvelio.api.lling.utils.CryptoUtils;
import com.talvelio.api.lling.utils.DeviceUtils;
import com.talvelio.api.lling.utils.KeyFormatChecker;
import com.talvelio.api.lling.utils.KeyParser;
import com.talvelio.api.lling.utils.Logger;
import com.ralrelia.crypto.DecodeException;
import com.ralrelia.crypto.KeyDecoder;
import com.ralrelia.device.key.DeviceInfo;
import com.ralrelia.device.key.DeviceKey;
import com.ralrelia.device.key.DeviceKeyV2;
import com.ralrelia.device.key.DeviceKeyV3;
import com.ralrelia.device.key.DeviceKeyV5;
import com.smart.ssm.util.DesJniDeviceUtil;

import org.json.JSONException;

/**
 * 设备密钥对象工厂类 单例模式 提供设备密钥对象的生成<br/>
 */
public class DeviceFactory
{

    /**
     * Created eagerly when the class loads, so getInstance never returns null and all callers
     * share one KeyParser.
     */
    private static DeviceFactory instance = new DeviceFactory();

    private KeyParser keyParser = null;

    private DeviceFactory()
    {
        keyParser = KeyParser.getInstance();
    }

    public static DeviceFactory getInstance()
    {
        return instance;
    }

    // 序列号解析器不声明地抛出SeriException，此处声明以便调用方捕获
    private DeviceKey parseV5Device(String key) throws SeriException, JSONException
    {
        String decodeStr = DesJniDeviceUtil.decode(key);
        Logger.debug("key decoded");
        // Drops everything from the last comma onward; a decoded string with no comma makes
        // substring(0, -1) throw StringIndexOutOfBoundsException, which createDevice turns into
        // LLingException.
        decodeStr = decodeStr.substring(0, decodeStr.lastIndexOf(","));
        Logger.debug("key length:" + key.length());
        if (!KeyParser.isValidFormat(decodeStr))
        {
            Logger.debug("invalid decodeStr format");
            throw new LLingException("密钥格式错误!");
        }
        String serialCode = keyParser.getString(decodeStr, "SN"); // 设备序列号（Serial
                                                          // Number）
        long effectDate = keyParser.getLong(decodeStr, "MD") * 1000L;
        int efficaciousDay = keyParser.getInt(decodeStr, "ED");
        // -1 marks a key without a PC field; it stays -1 unless the serial number reports version
        // 5, and it later selects DeviceKeyV3 over DeviceKeyV5.
        int productCategory = -1;
        if (DeviceUtils.getVersion(serialCode) == 5)
        {
            productCategory = keyParser.getInt(decodeStr, "PC");
        }
        DeviceInfo deviceInfo = SeriParserSelector.getInstance().selectParser(serialCode);
        // A serial number whose length has no parser gives null, and that null passes through
        // createDevice to its caller.
        if (null == deviceInfo)
        {
            return null;
        }
        if (productCategory == -1)
        {
            return new DeviceKeyV3(key, deviceInfo, effectDate, efficaciousDay);
        }
        else
        {
            Logger.info("LHYYYYYYYYYY", "----V5----LLingV5Device:" + productCategory);
            return new DeviceKeyV5(key, deviceInfo, effectDate, efficaciousDay, productCategory);
        }
    }

    private DeviceKey parseV2Device(String key) throws DecodeException
    {
        String decodeStr = KeyDecoder.decode(key);
        if (!KeyFormatChecker.isValid(decodeStr))
        {
            throw new LLingException("密钥格式错误!");
        }
        Logger.debug("createV2Device:" + "decodeStr.length=" + decodeStr.length());
        String serialCode = keyParser.getString(decodeStr, "SN"); // 设备序列号（Serial
        // Number）
        Logger.debug("createV2Device:" + "SN=" + serialCode);
        String wifiPassword = keyParser.getString(decodeStr, "wifiPassword");
        // effecDate must be a decimal number; otherwise Long.parseLong throws
        // NumberFormatException, which createDevice does not catch.
        long effectDate = Long.parseLong(keyParser.getString(decodeStr, "effecDate"));
        String regCode = keyParser.getString(decodeStr, "regcode");
        // Unlike the other path, a null DeviceInfo from an unsupported serial length is passed
        // into DeviceKeyV2 instead of ending in a null return.
        return new DeviceKeyV2(SeriParserSelector.getInstance().selectParser(serialCode), key, wifiPassword, effectDate,
                regCode);
    }

    /**
     * [简要描述]: 通过key生成设备密钥对象<br/>
     * [详细描述]: key为空时返回null<br/>
     * 
     * @param key
     * @return 生成的设备密钥对象<br/>
     */
    public DeviceKey createDevice(String key)
    {
        if (TextUtils.isEmpty(key))
        {
            return null;
        }
        DeviceKey device = null;
        try
        {
            Logger.debug("createLLingDevice.key.length:" + key.length());

            // Only this check chooses the path; a key that passes goes to parseV5Device, which can
            // still yield DeviceKeyV3.
            boolean isV3Key = CryptoUtils.isV3Key(key);
            Logger.info("createLLingDevice.isV3Key:" + isV3Key);
            if (isV3Key)
            {
                device = parseV5Device(key);
            }
            else
            {
                device = parseV2Device(key);
            }
        }
        catch (SeriException e)
        {
            e.printStackTrace();
            throw new LLingException("密钥解析错误!");
        }
        catch (StringIndexOutOfBoundsException e)
        {
            e.printStackTrace();
            throw new LLingException("密钥解析错误");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            throw new LLingException("密钥解析错误!");
        }
        catch (DecodeException e)
        {
            e.printStackTrace();
            throw new LLingException("密钥解析错误!");
        }
        return device;
    }
}
