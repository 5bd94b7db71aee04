/*
 * Builds a version 3 device from a SeriCodeModel. The name is "LL" plus the device name, the
 * serial code becomes SNCode, and the password is derived from it. The effective date is the
 * creation time moved by expirationDay days.
 */
package com.ralrelia.lling.model;

import com.ralrelia.qr.utils.MethodUtils;

import java.util.Date;

public class LLingV3Device extends LLingDevice {

	private final int VERSION = 3;

	public LLingV3Device(String key, SeriCodeModel seriCodeModel, long createTimeStamp, int expirationDay){
		super(key,seriCodeModel.getFid(),
                                                    seriCodeModel.getType(),
                                                    "LL"+seriCodeModel.getDeviceName(),
                                                    getPwd(seriCodeModel.getSeriCode()),
                                                    seriCodeModel.getMac(),
                                                    seriCodeModel.getSeriCode(),
                                                    MethodUtils.addDay(new Date(createTimeStamp),expirationDay).getTime());
		this.key = key;
	}

	// the serial code without its first character, reversed
	private static String getPwd(String sn){

		StringBuffer buffer = new StringBuffer();
		for(int i= 1;i< sn.length();i++){
			buffer.insert(0, sn.substring(i,i+1));
		}
		return buffer.toString();
	}

	@Override
	public int getVersion() {
		return VERSION;
	}

}
