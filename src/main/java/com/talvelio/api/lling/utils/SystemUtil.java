/*
 * Reads the OS release string, phone model and brand from android.os.Build, as reported by the
 * running device.
 */
package com.talvelio.api.lling.utils;

import android.os.Build;

/**
 * 系统信息工具类
 */
public class SystemUtil {

	/** 系统版本号，如 4.2.2 */
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/** 手机型号 */
	public static String getSystemModel() {
		return Build.MODEL;
	}

	/** 手机品牌 */
	public static String getDeviceBrand() {
		return Build.BRAND;
	}
}
