/*
 * Thin wrapper over one SharedPreferences file, chosen by name or defaulting to a fixed cache
 * name, with string and int getters and setters.
 */
package com.talvelio.api.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferenceStore {

    private SharedPreferences prefs = null;
    
    private final String cacheName = "LLING_SDK_cache";
    
    public PreferenceStore(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = context.getSharedPreferences(cacheName, 0);
    }
    
    public PreferenceStore(Context context, String tableName) {
        this.prefs = context.getSharedPreferences(tableName, 0);
    }
    
    public String getString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }
   
    /**
     * commit writes synchronously, so the calling thread blocks until the value has been written.
     */
    public void putString(String key, String value) {
        Editor editor = this.prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    public int getInt(String key, int defaultValue) {
        return this.prefs.getInt(key, defaultValue);
    }
   
    public void putInt(String key, int value) {
        Editor editor = this.prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }
}
