/*
 * Conversion helpers for QR sections: numbers to uppercase hex, hex to zero-padded binary text,
 * binary text back to hex, and a day offset on a date.
 */
package com.ralrelia.qr.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 二维码各段的进制转换与日期工具
 */
public class MethodUtils {

	/**
	 * 转为大写16进制，前补0至指定长度
	 */
	public static String parseToSpecLenHEX(long value, int len) {
		// Padding never truncates: 255 with len 4 gives "00FF", and a value whose hex is longer
		// than len is returned whole; a negative value gives 16 two's-complement digits, such as
		// "FFFFFFFFFFFFFFFF" for -1.
		StringBuilder sb = new StringBuilder(Long.toHexString(value).toUpperCase());
		while (sb.length() < len) {
			sb.insert(0, "0");
		}
		return sb.toString();
	}

	/**
	 * 转为大写16进制，不补位
	 */
	public static String parseLongToHEX(long value) {
		return Long.toHexString(value).toUpperCase();
	}

	/**
	 * 16进制串转为二进制串，前补0至指定长度；不是16进制时返回null
	 */
	public static String parseToSpecLenBinary(String hex, int len) {
		try {
			// "A" with len 8 gives "00001010"; hex that does not fit a signed long, such as
			// sixteen F digits, throws NumberFormatException and so yields null.
			StringBuilder sb = new StringBuilder(Long.toBinaryString(Long.parseLong(hex, 16)));
			while (sb.length() < len) {
				sb.insert(0, "0");
			}
			return sb.toString();
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 二进制串转为16进制串，每4位一个字符
	 */
	public static String binaryString2hexString(String bits) {
		StringBuilder sb = new StringBuilder();
		// Leftover bits past a multiple of four are dropped: "101011" gives "A".
		for (int i = 0; i + 4 <= bits.length(); i += 4) {
			sb.append(Integer.toHexString(Integer.parseInt(bits.substring(i, i + 4), 2)).toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * 指定日期之后若干天
	 */
	public static Date addDay(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Uses the default time zone, and the day offset rolls over month and year ends.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}
}
