/*
 * Holds one device's key, fid, type, name, password, MAC, serial code and effective date, with
 * subclasses supplying the version. The key checks compare effecDate, in milliseconds, with the
 * current clock on every call, so results change over time without any setter being called.
 */
package com.ralrelia.lling.model;

import android.text.TextUtils;

import com.talvelio.api.lling.utils.Constants;
import com.talvelio.api.lling.utils.L;

public abstract class LLingDevice {

	protected  int type = 0;
	protected  String fid;
	protected  String name;
	protected  String pwd;
	protected  String mac;// 00:00:00:00:00:00
	protected  String key;
	protected  String SNCode;
	protected  long effecDate; // milliseconds since 1970.1.1


	public  LLingDevice(String key, String fid, int type, String name, String pwd, String mac, String SNCode, long effecDate) {
		this.key = key;
		this.fid = fid;
		this.type = type;
		this.name = name;
		this.pwd = pwd;
		this.mac = mac;
		this.SNCode = SNCode;
		this.effecDate = effecDate;
	}

	/**
	 * Each subclass returns a fixed number; LLingV3Device returns 3.
	 */
	public abstract int getVersion();

	public  String getFid() {
		return fid;
	}

	public  void setFid(String fid) {
		this.fid = fid;
	}
	public  int getType() {
		return type;
	}

	public  void setType(int type) {
		this.type = type;
	}

	public  String getName() {
		return name;
	}

	public  void setName(String name) {
		this.name = name;
	}

	public  String getPwd() {
		return pwd;
	}

	public  void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public  String getMac() {
		return mac;
	}

	public  void setMac(String mac) {
		this.mac = mac;
	}

	public  String getSNCode() {
		return SNCode;
	}

	public  void setSNCode(String sNCode) {
		SNCode = sNCode;
	}

	public  long getEffecDate() {
		return effecDate;
	}
	public  void setEffecDate(long effecDate) {
		this.effecDate = effecDate;
	}

	public  String getKey() {
		return key;
	}

	public  void setKey(String key) {
		this.key = key;
	}


	public boolean isKeyValidState() {

		// The comparison is strict, so a key whose date equals the current time already counts as
		// invalid.
		if (effecDate > System.currentTimeMillis()) {
			// within the effective time
			return true;
		}
		return false;
	}
	/**
	 * OPEN_KEY_VALID_WARN_TIME is compared with a millisecond difference, so it must be in
	 * milliseconds.
	 */
	public boolean isKeySoonVerify() {

		// An already expired key gives a negative difference and also counts.
		if ((effecDate - System.currentTimeMillis())< Constants.OPEN_KEY_VALID_WARN_TIME) {
			//Key will expire within 10 days
			return true;
		}
		return false;
	}
	// the first hex digit of SNCode must be at least 2
	public boolean hasSupportQRCode() {
		L.i("hasSupportQRCode:"+SNCode);
		// TextUtils.isEmpty rejects null and an empty string before substring runs. "3A…" passes
		// because 3 ≥ 2, and "1…" fails. A first character that is not hex makes parseInt throw
		// NumberFormatException instead of returning false.
		if( !TextUtils.isEmpty(SNCode) && Integer.parseInt(SNCode.substring(0,1),16) >=  2 ){
			return true;
		}
		L.e("hasSupportQRCode Exception!!!"+SNCode);
		return false;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("key:" + key);
		builder.append(",fid:" + fid);
		builder.append(",type:" + type);
		builder.append(",name:" + name);
		builder.append(",pwd:" + pwd);
		builder.append(",mac:" + mac);
		builder.append(",SNCode:" + SNCode);
		builder.append(",effecDate:" + effecDate);
		return super.toString();
	}
}
