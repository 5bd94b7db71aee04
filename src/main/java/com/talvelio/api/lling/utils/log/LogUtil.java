package com.talvelio.api.lling.utils.log;

import android.util.Log;

class LogUtil
{
    private static boolean enabled = false;

    /**
     * [简要描述]: 输出Debug调试信息<br/>
     * @param tag
     * @param str 输出的信息<br/>
     */
    static void debug(String tag,String str){
        if (enabled) {
            Log.d(tag, str);
        }
    }

    /**
     * [简要描述]: 输出正常日志信息<br/>
     * @param tag
     * @param str 输出的信息<br/>
     */
    static void info(String tag,String str){
        if (enabled) {
            Log.i(tag, str);
        }
    }

    /**
     * [简要描述]: 输出警告信息<br/>
     * @param tag
     * @param str 输出的信息<br/>
     */
    static void warn(String tag,String str){
        if (enabled) {
            Log.w(tag, str);
        }
    }

    /**
     * [简要描述]: 设置是否可以打印log日志<br/>
     * @param enable 是否生效<br/>
     */
    static void setEnabled(boolean enable){
    	enabled = enable;
    }

}
