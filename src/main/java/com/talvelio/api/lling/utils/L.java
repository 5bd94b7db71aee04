/*
 * Sends messages to android.util.Log under the fixed tag LLing, with one info overload taking its
 * own tag.
 */
package com.talvelio.api.lling.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class L {

	private static final String TAG = "LLing";

	/**
	 * 调试模式：由应用设置，开启时记录崩溃日志
	 */
	public static boolean isDebug = false;

	public static void i(String msg) {
		// Appending "" turns a null message into the text "null" before it reaches Log.
		Log.i(TAG, msg + "");
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg + "");
	}

	public static void d(String msg) {
		Log.d(TAG, msg + "");
	}

	public static void e(String msg) {
		Log.e(TAG, msg + "");
	}
}
