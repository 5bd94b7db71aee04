/*
 * Turns a key string into a device model. MethodUtils.isV3Key picks the format. V3 keys are
 * decoded by DesJniDeviceUtil and V2 keys by the character-shift decoder. Each path then reads
 * JSON fields with one JsonParseUtil instance obtained at construction and builds the serial-code
 * model through SeriCodeFactory. The single factory instance is created eagerly in a static field.
 * Parse and format errors are rethrown to the caller as LLingParamsException.
 */
package com.ralrelia.lling.factory;

import android.text.TextUtils;

import com.talvelio.api.lling.exception.LLingParamsException;
import com.talvelio.api.lling.utils.JsonParseUtil;
import com.talvelio.api.lling.utils.L;
import com.talvelio.api.lling.utils.MethodUtils;
import com.ralrelia.encrypt.talveLioDecodeException;
import com.ralrelia.encrypt.talveLioEncryptUtils;
import com.ralrelia.lling.model.LLingDevice;
import com.ralrelia.lling.model.LLingV2Device;
import com.ralrelia.lling.model.LLingV3Device;
import com.ralrelia.lling.model.SeriCodeModel;
import com.smart.ssm.util.DesJniDeviceUtil;

import org.json.JSONException;

/**
 * 创建ek对应设备的工厂
 * <br>默认实现类</br>
 * 
 */
public class LLingDeviceFactoryImpl implements ILLingDeviceFactory {
    private static final String KEY_SN = "SN";
    private static final String KEY_MD = "MD";
    private static final String KEY_ED = "ED";
    private static final String KEY_WIFI_PWD = "wifiPassword";
    private static final String KEY_EFFECDATE = "effecDate";
    private static final String KEY_REGCODE = "regcode";

    private static LLingDeviceFactoryImpl llingDeviceFactory = new LLingDeviceFactoryImpl();
    private JsonParseUtil parseUtil = null;

    private LLingDeviceFactoryImpl() {
        parseUtil = JsonParseUtil.getSingle();
    }

    public static LLingDeviceFactoryImpl getSingle() {
        return llingDeviceFactory;
    }

    private LLingDevice createV3Device(String key)
            throws JSONException, SeriCodeParse.DataFormatError {

        String decodeStr = DesJniDeviceUtil.decode(key);
        L.i("decodeStr:" + decodeStr);
        // The decoded text must end with a part after a comma. Everything from the last comma on
        // is cut off, and the rest must be valid JSON. These format errors are thrown directly and
        // reach the caller unchanged.
        if (decodeStr == null || decodeStr.lastIndexOf(",") < 0) {
            throw new LLingParamsException("密钥格式错误!");
        }
        decodeStr = decodeStr.substring(0, decodeStr.lastIndexOf(","));

        if(!JsonParseUtil.valid(decodeStr)) {
            L.i("decodeStr:" + decodeStr);
            throw new LLingParamsException("密钥格式错误!");
        }

        String SN = parseUtil.getJsonString(decodeStr, KEY_SN);
        // MD is scaled by 1000 before being stored as the creation time, so a value of 5 becomes
        // 5000.
        long createTime = parseUtil.getJsonLong(decodeStr, KEY_MD) * 1000;
        int validDay = parseUtil.getJsonInt(decodeStr, KEY_ED);
        
        SeriCodeModel seriCodeModel = SeriCodeFactory.getSingle().createSeriCodeModel(SN);
        
        // A serial code whose length is not 9, 11 or 13 gives no model. In that case the V3 path
        // returns null instead of throwing.
        if(seriCodeModel == null) {
            return null;
        }
        
        return new LLingV3Device(key, seriCodeModel, createTime,
                validDay);
    }

    private LLingDevice createV2Device(String key)
            throws talveLioDecodeException, JSONException, SeriCodeParse.DataFormatError {
        String decodeStr = talveLioEncryptUtils.decode(key);
        if(!JsonParseUtil.valid(decodeStr)) {
            throw new LLingParamsException("密钥格式错误!");
        }
        String SN = parseUtil.getJsonString(decodeStr, KEY_SN);
        L.i("createV2Device:SN=" + SN);
        String pwd = parseUtil.getJsonString(decodeStr, KEY_WIFI_PWD);
        // effecDate is read as a string and parsed here. A non-numeric value raises
        // NumberFormatException, which createLLingDevice converts. Unlike the V3 path, the model
        // from SeriCodeFactory is passed on even when it is null.
        long effecDate = Long.parseLong(parseUtil.getJsonString(decodeStr,
                KEY_EFFECDATE));
        String regcode = parseUtil.getJsonString(decodeStr, KEY_REGCODE);
        return new LLingV2Device(SeriCodeFactory.getSingle()
                .createSeriCodeModel(SN), key, pwd, effecDate, regcode);
    }
    
    /**
     * 根据密钥创建对应版本的设备
     * @param key
     * @return 
     * @throws LLingParamsException
     */
    @Override
    public LLingDevice createLLingDevice(String key) throws LLingParamsException {
        // A null or empty key gives null rather than an exception.
        if(TextUtils.isEmpty(key)) {
            return null;
        }
        
        LLingDevice device = null;
        try {
            boolean isV3Key = MethodUtils.isV3Key(key);
            L.d("createLLingDevice.isV3Key:" + isV3Key);
            if(isV3Key) {
                device = createV3Device(key);
            } else {
                device = createV2Device(key);
            }
            
        } catch (SeriCodeParse.DataFormatError e) {
            // All handled failure types map to the same message, and the stack trace is printed
            // first.
            e.printStackTrace();
            throw new LLingParamsException("密钥解析错误!");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new LLingParamsException("密钥解析错误!");
        } catch (talveLioDecodeException e) {
            e.printStackTrace();
            throw new LLingParamsException("密钥解析错误!");
        } catch (NumberFormatException e) {
            // a serial code with a character that is not a digit of its base
            e.printStackTrace();
            throw new LLingParamsException("密钥解析错误!");
        }
        
        return device;
    }
}
