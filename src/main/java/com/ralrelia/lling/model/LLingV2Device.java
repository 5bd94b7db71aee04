/*
 * Version 2 device model: adds a registration code to the shared device fields and reports version
 * 2. Its QR check needs a higher first serial digit than the base class, and it returns false
 * instead of throwing when parsing fails.
 */
package com.ralrelia.lling.model;

import android.text.TextUtils;

import com.talvelio.api.lling.utils.Constants;
import com.talvelio.api.lling.utils.L;

public class LLingV2Device extends LLingDevice {

	private String regcode;

	private final int VERSION = 2;

	public LLingV2Device(String key, String fid, int type, String name, String pwd, String mac, String SNCode, long effecDate, String regcode) {
		// Names get the "LLING" prefix only in the constructors; setName stores its argument
		// unchanged.
		super(key, fid, type, "LLING"+name, pwd, mac, SNCode, effecDate);
		this.regcode = regcode;
	}

	/**
	 * The serial code from the model is stored as SNCode, so hasSupportQRCode reads its first
	 * character.
	 */
	public LLingV2Device(SeriCodeModel seri, String key, String pwd, long effecDate, String regcode){
		super(key, seri.getFid(), seri.getType(), "LLING"+seri.getDeviceName(), pwd, seri.getMac(), seri.getSeriCode(), effecDate);
		this.regcode = regcode;
	}

	public String getRegcode() {
		return regcode;
	}

	public void setRegcode(String regcode) {
		this.regcode = regcode;
	}

	@Override
	public boolean isKeyValidState() {

		if(effecDate > System.currentTimeMillis()){
			// within the effective time
			return true;
		}
		return false;
	}

	@Override
	public boolean isKeySoonVerify() {

		if((effecDate - System.currentTimeMillis())< Constants.OPEN_KEY_VALID_WARN_TIME){
			//Key will expire within 10 days
			return true;
		}
		return false;
	}
	@Override
	public boolean hasSupportQRCode() {

		L.i("hasSupportQRCode:"+SNCode);
		L.i("hasSupportQRCode:"+key);
		try {
			// The first character is read as a hex digit, so "7" through "F" pass and "6" fails. A
			// non-hex character throws inside the try and ends as false.
			if(!TextUtils.isEmpty(SNCode)
					&& Integer.valueOf(SNCode.substring(0,1),16) >=  7 ){
				return true;
			}
		}catch (Exception e){
			L.i("V2 hasSupportQRCode exception");
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public int getVersion() {
		return VERSION;
	}
}
