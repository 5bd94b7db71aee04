/*
 * Keeps app-wide settings in PreferenceStore and gives out one user UUID per install. getSingle
 * builds a single instance from the first non-null Context. String and int values are read and
 * written through PreferenceStore with no copy kept. getUserUUID checks its map, then preferences,
 * and makes and saves a random UUID only when neither holds one.
 */
package com.talvelio.api.cache;

import android.content.Context;
import android.text.TextUtils;

import com.talvelio.api.a.PreferenceStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Process-wide cache. String and int values go straight to PreferenceStore; only the user UUID
 * is also held in memory.
 */
public class LCache {
	private static LCache instance = null;
	private PreferenceStore llingPreference = null;
	private final String KEY_USER_UUID = "USER_QR_UUID";
	private Map<String, Object> cache = null;

	private LCache(Context context) {
		llingPreference = new PreferenceStore(context);
		cache = new HashMap<String, Object>();
	}

	/**
	 * Returns null if called with a null Context before an instance exists; once built, the
	 * Context argument is ignored.
	 */
	public static LCache getSingle(Context context) {
		if (instance == null && context != null) {
			synchronized (LCache.class) {
				if (instance == null && context != null) {
					instance = new LCache(context);
				}
			}
		}
		return instance;
	}

	public String getUserUUID() {
		String uuid = null;
		if (cache.containsKey(KEY_USER_UUID)) {
			uuid = (String) cache.get(KEY_USER_UUID);
		} else {
			uuid = llingPreference.getString(KEY_USER_UUID, null);
			if (TextUtils.isEmpty(uuid)) {
				uuid = UUID.randomUUID().toString();
				llingPreference.putString(KEY_USER_UUID, uuid);
			}
		}
		cache.put(KEY_USER_UUID, uuid);
		return uuid;
	}

	public void putValue(String key, String value) {
		llingPreference.putString(key, value);
	}

	public String getValue(String key, String def) {
		return llingPreference.getString(key, def);
	}

	public void putValue(String key, int value) {
		llingPreference.putInt(key, value);
	}

	public int getValue(String key, int def) {
		return llingPreference.getInt(key, def);
	}
}
