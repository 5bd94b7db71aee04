/*
 * Wraps DesJniDeviceUtil.encode behind a lazily created shared instance. encrypt logs its input
 * and returns the encoded string, which the uploader prefixes with MESSAGE=.
 */
package com.talvelio.api.b;

import android.content.Context;

import com.talvelio.api.lling.utils.Logger;
import com.smart.ssm.util.DesJniDeviceUtil;

public class MessageEncryptor {
    private Context context = null;
    private static MessageEncryptor instance = null;
    private String text= "";
    byte[] buffer=new byte[1024];

    public MessageEncryptor(Context context) {
        this.context = context;
    }

    /**
     * Returns null until a non-null context is first given, and later calls ignore their context.
     */
    public static MessageEncryptor getInstance(Context context) {
        if (null == instance && null != context) {
            synchronized (MessageEncryptor.class) {
                if (null == instance && null != context) {
                    instance = new MessageEncryptor(context);
                }
            }
        }

        return instance;
    }

    public String encrypt(String text) {
        Logger.debug("加密前:"+text);
        return DesJniDeviceUtil.encode(text);
    }
}
