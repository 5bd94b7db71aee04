/*
 * Holds the Context given to its constructor in a private field.
 */
package com.talvelio.api.b;

import android.content.Context;

/**
 * 
 * <b>功能描述：Context持有类。</b><br>
 */
public class ContextHolder {

    private Context context = null;
    private static ContextHolder instance = null;
    
    public ContextHolder(Context context) {
        this.context = context;
    }
    
}
