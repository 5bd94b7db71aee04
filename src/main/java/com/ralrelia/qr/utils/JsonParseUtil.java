/*
 * Singleton helpers that parse a JSON string with org.json and read one typed value by key,
 * turning a JSONException into a default instead of throwing. Every call parses the whole string
 * again, so reading several keys parses it several times. The defaults are null for strings, 0 for
 * numbers, false for booleans and a possibly empty list for arrays; hasNull answers true. Some
 * getters print the stack trace while others stay silent.
 */
package com.ralrelia.qr.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析
 */
public class JsonParseUtil {

	@SuppressWarnings("unused")
	private static final String TAG = "JsonParseUtil";
	private static JsonParseUtil instance = new JsonParseUtil();

	private JsonParseUtil() {
	}

	/**
	 * @return 实例化
	 */
	public static JsonParseUtil getSingle() {
		return instance;
	}

	/**
	 * 依据key获取value,value非jsonObj
	 * 
	 * @param jsonStr
	 * @param key
	 * @return
	 */
	public String getJsonString(String jsonStr, String key) {
		String resultStr = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// A missing key and malformed JSON both end in null, so the caller cannot tell them
			// apart.
			resultStr = jsonObject.getString(key);
		} catch (JSONException e) {
		}
		return resultStr;
	}

	/**
	 * 依据key获取value,value为jsonObj
	 * 
	 * @param jsonStr
	 * @param key
	 * @return
	 */
	public String getJsonObjectString(String jsonStr, String key) {
		String resultStr = null;
		try {
			// Prints the raw input and key to standard output on each call, successful ones
			// included.
			System.out.println("jsonStyr=" + jsonStr);
			System.out.println("key=" + key);
			JSONObject jsonObject = new JSONObject(jsonStr);
			// Throws, and so ends in null, when the value is not a JSON object.
			JSONObject obj = jsonObject.getJSONObject(key);
			resultStr = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultStr;
	}

	/**
	 * 获取long值
	 * 
	 * @param jsonStr
	 * @param key
	 * @return
	 */
	public long getJsonLong(String jsonStr, String key) {
		// A stored 0, a missing key and bad input all give 0.
		long result = 0L;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			result = jsonObject.getLong(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取int值
	 * 
	 * @param jsonStr
	 * @param key
	 * @return
	 */
	public int getJsonInt(String jsonStr, String key) {
		int result = 0;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			result = jsonObject.getInt(key);
		} catch (JSONException e) {
		}
		return result;
	}

	/**
	 * 获取字符串数组
	 * 
	 * @param jsonStr
	 * @param key
	 * @return
	 */
	public List<String> getJsonStrArray(String jsonStr, String key) {
		// Created before parsing, so a parse failure returns an empty list rather than null, and a
		// failure on a later element returns the elements already added.
		List<String> arrList = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray array = jsonObject.getJSONArray(key);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				arrList.add(array.getString(i));
			}
			return arrList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrList;
	}

	/**
	 * 获取boolean
	 * 
	 * @param jsonStr
	 * @param key
	 * @return
	 */
	public boolean getJsonBoolean(String jsonStr, String key) {
		boolean result = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			result = jsonObject.getBoolean(key);
		} catch (JSONException e) {
		}
		return result;
	}

	/**
	 * Answers true for a missing key, a JSON null and input that does not parse, so callers treat
	 * bad input as an absent value.
	 */
	public boolean hasNull(String jsonStr, String key) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			return jsonObject.isNull(key);
		} catch (JSONException e) {
		}
		return true;
	}

	/**
	 * With this input the two calls print MA and 020aeb82b242.
	 */
	public static void main(String[] args) {
		String str = "{ \"R\": \"MA\", \"MAC\": \"020aeb82b242\" }";
		JsonParseUtil jp = JsonParseUtil.getSingle();
		System.out.println(jp.getJsonString(str, "R"));
		System.out.println(jp.getJsonString(str, "MAC"));
	}
}
