/*
 * Keeps one random UUID per install. getUserQrUuid looks first in an in-memory map, then in the
 * default preference file, and only when both lack it does it generate a new UUID and save it. The
 * int methods pass straight through to the same preference file. A single shared instance is
 * created lazily from the first non-null context.
 */
package com.talvelio.api.a;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UserQrStore {
        
    private static UserQrStore instance = null;
    private PreferenceStore preferenceStore = null;
    
    private final String uuidKey = "USER_QR_UUID";
    private Map<String, Object> cache = null;
    
    private UserQrStore(Context context) {
        this.preferenceStore = new PreferenceStore(context);
        this.cache = new HashMap<String, Object>();
    }
    
    public static UserQrStore getInstance(Context context) {
        if(null == instance && null != context) {
            synchronized(UserQrStore.class) {
                if(null == instance && null != context) {
                    instance = new UserQrStore(context);
                }
            }
        }
        
        return instance;
    }
    
    /**
     * Returns the cached UUID, generating and persisting a new one on first use.
     */
    public String getUserQrUuid() {
        String result = null;
        
        if(cache.containsKey(this.uuidKey)) {
            result = (String) cache.get(this.uuidKey);
        } else {
            result = this.preferenceStore.getString(this.uuidKey, null);
            // An empty stored value is treated as missing and replaced, so the result is never
            // empty.
            if(TextUtils.isEmpty(result)) {
                result = UUID.randomUUID().toString();
                this.preferenceStore.putString(this.uuidKey, result);
            }
        }
        
        // Storing the result on every call keeps later calls from reading the preference file.
        this.cache.put(this.uuidKey, result);
        
        return result;
    }
    
    public void putInt(String key, int value) {
        this.preferenceStore.putInt(key, value);
    }
    
    public int getInt(String key, int defaultValue) {
        return this.preferenceStore.getInt(key, defaultValue);
    }
}
