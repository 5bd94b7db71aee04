/*
 * Carries the open type, door keys and optional accounts for one door-open request; OpenDoorHelper
 * reads the type to choose Bluetooth or WiFi and the keys to find devices. Only the three-argument
 * constructor validates, while the setters accept any value.
 */
package com.talvelio.api.lling;

import com.talvelio.api.lling.exception.LLingParamsException;
import com.talvelio.api.lling.utils.Constants;

import java.io.Serializable;

public class LLingOpenDoorConfig implements Serializable {
	private static final long serialVersionUID = 1L;
	private int type = 0;
	private String[] openKeys;
	private String[] accounts;

	/**
	 * Accepts only types 1, 2, 8 and 9 with at least one key; anything else throws
	 * LLingParamsException.
	 */
	public LLingOpenDoorConfig(int type, String[] keys, String[] accounts)
			throws LLingParamsException {
		// Types below 1 fail here with a blank message, before the supported-type check runs.
		if (type < 1)
			throw new LLingParamsException("  ");
		if (type == Constants.OPENDOOR_TYPE_BLUETOOTH || type == Constants.OPENDOOR_TYPE_WIFI
				|| type == Constants.OPENDOOR_TYPE_PRIOR_V3 || type == Constants.OPENDOOR_TYPE_WIFI_AND_BLUE) {
			// Only the array length is checked, so null or empty key strings still pass.
			if (keys != null && keys.length >= 1) {
				this.type = type;
				// Arrays are kept by reference, so later changes by the caller show through here.
				this.openKeys = keys;
				this.accounts = accounts;
			} else {
				throw new LLingParamsException("param openKeys error!!!");
			}
		} else {
			throw new LLingParamsException("param open type error!!!");
		}
	}

	/**
	 * No validation here: type and keys are stored as given, and accounts is null.
	 */
	public LLingOpenDoorConfig(int type, String[] keys) {
		this.type = type;
		this.openKeys = keys;
		this.accounts = null;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String[] getOpenKeys() {
		return openKeys;
	}

	public void setOpenKeys(String[] openKeys) {
		this.openKeys = openKeys;
	}

	public String[] getAccounts() {
		return accounts;
	}

	public void setAccounts(String[] accounts) {
		this.accounts = accounts;
	}
}
