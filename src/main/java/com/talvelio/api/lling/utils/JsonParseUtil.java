/*
 * Singleton helpers that parse a JSON string with org.json and read one typed value by key,
 * parsing again on each call. getJsonString lets JSONException reach the caller. The other getters
 * log the message through L.e and return 0, false or an empty list. valid only tells whether the
 * input parses as a JSON object.
 */
package com.talvelio.api.lling.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseUtil {

	private static final String TAG = "JsonParseUtil";

	private static JsonParseUtil instance = new JsonParseUtil();

	private JsonParseUtil() {

	}

	public static JsonParseUtil getSingle() {

		return instance;
	}

	/**
	 * Throws for malformed JSON or a missing key, so unlike the other getters a failure cannot be
	 * mistaken for a value.
	 */
	public String getJsonString(String jsonStr, String key) throws JSONException {
		String resultStr = null;
		JSONObject jsonObject = new JSONObject(jsonStr);
		resultStr = jsonObject.getString(key);
		return resultStr;
	}

	public long getJsonLong(String jsonStr, String key) {
		// A failure is both logged and printed, and 0 is returned.
		long result = 0l;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			result = jsonObject.getLong(key);
		} catch (JSONException e) {
			L.e(e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	public int getJsonInt(String jsonStr, String key) {
		int result = 0;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			result = jsonObject.getInt(key);
		} catch (JSONException e) {
			L.e(e.getMessage());
		}
		return result;
	}

	/**
	 * The list is created before parsing, so a failure returns it empty or holding the elements
	 * read so far.
	 */
	public List<String> getJsonStrArray(String jsonStr, String key) {
		List<String> arrList = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray array = jsonObject.getJSONArray(key);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				arrList.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrList;
	}

	public boolean getJsonBoolean(String jsonStr, String key) {
		boolean result = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			result = jsonObject.getBoolean(key);
		} catch (JSONException e) {
			L.e(e.getMessage());
		}
		return result;
	}

	public boolean hasNull(String jsonStr, String key) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			return jsonObject.isNull(key);
		} catch (JSONException e) {
			L.e(e.getMessage());
			// Input that does not parse counts as null, the same as a missing key.
			return true;
		}
	}

	/**
	 * 判断json串是否有效
	 */
	public static boolean valid(String input) {
		// Catching Exception rather than JSONException makes any failure while parsing count as
		// invalid; a JSON array such as "[1]" also gives false, as only an object is accepted.
		try {
			new JSONObject(input);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Because getJsonString throws, even this sample needs a try block; it prints MA and
	 * 020aeb82b242.
	 */
	public static void main(String[] args) {
		String str = "{ \"R\": \"MA\", \"MAC\": \"020aeb82b242\" }";
		JsonParseUtil jp = JsonParseUtil.getSingle();
		try {
			System.out.println(jp.getJsonString(str, "R"));
			System.out.println(jp.getJsonString(str, "MAC"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
