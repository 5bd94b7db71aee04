/*
 * Turns a device MAC into a serial code and a fid, and back, with the MAC carried in the serial
 * code as plain hex rather than encoded. The serial code is the type digit followed by the twelve
 * hex characters of the MAC, so getSeriCodeLen is 13. For a fid, the first and last three MAC
 * bytes are each written as one three-digit and one five-digit decimal group. Round trips between
 * parseToFidFromMac and parseToMacFromFid line up only when the device name has five characters,
 * because the reader expects the last two groups to start at position 17.
 */
package com.ralrelia.lling.factory;

public class SeriCodeV3Parse extends SeriCodeParse {

	@Override
	int getSeriCodeLen() {
		return 13;
	}

	@Override
	String parseToMacFromFid(int type, String fid) {

		String partCode = fid.substring(17);
		StringBuilder macBuilder = new StringBuilder();
		macBuilder.append(decimalToHex(Integer.valueOf(fid.substring(3,6)), 2)).append(":");
		macBuilder.append(decimalToHex(Integer.valueOf(fid.substring(6,11)), 4));
		// Inserting a colon two characters from the end splits a four-character hex group into two
		// bytes, so "334C" becomes "33:4C".
		macBuilder.insert(macBuilder.length()-2, ":");
		macBuilder.append(":");
		macBuilder.append(decimalToHex(Integer.valueOf(partCode.substring(0, 4)), 2)).append(":");
		macBuilder.append(decimalToHex(Integer.valueOf(partCode.substring(4)), 4));
		macBuilder.insert(macBuilder.length()-2, ":");
		return macBuilder.toString().toUpperCase();

	}
	/**
	 * The serial code is the type followed by the mac without colons.
	 */
	@Override
	String parseToSeriCodeFromMac(int type, String mac) {
		// The letter case of the MAC is kept as given here, while parseToMacFromSeriCode
		// uppercases its result.
		return new StringBuilder().append(type).append(mac.replace(":","")).toString();
	}

	@Override
	String parseToFidFromMac(String mac,String deviceName) {

		StringBuilder fidBuilder = new StringBuilder("001");
		// The first byte becomes three decimal digits, and bytes two and three without their colon
		// become five, filling fid positions 3 to 10.
		fidBuilder.append(hexToDecimalStr(mac.substring(0,2), 3));
		fidBuilder.append(hexToDecimalStr(mac.substring(3,8).replace(":",""), 5));
		fidBuilder.append("0"+deviceName);
		fidBuilder.append("0");
		fidBuilder.append(hexToDecimalStr(mac.substring(mac.length()-8,mac.length()-6), 3));
		fidBuilder.append(hexToDecimalStr(mac.substring(mac.length()-5).replace(":",""), 5));
		return fidBuilder.toString();
	}

	@Override
	String parseToMacFromSeriCode(int type, String seriCode) throws DataFormatError {

		StringBuilder macBuilder = new StringBuilder();
		String tempStr = seriCode.substring(1);
		// Reads two characters per step after the type digit, so "1AABBCCDDEEFF" becomes
		// "AA:BB:CC:DD:EE:FF"; an odd count of characters makes substring throw.
		for(int i=0;i<tempStr.length();){
			macBuilder.append(tempStr.substring(i,i+2)).append(":");
			i+=2;
		}
		// Drops the trailing colon; a serial code with only the type digit leaves the builder
		// empty and this call throws.
		macBuilder.deleteCharAt(macBuilder.length()-1);
		return macBuilder.toString().toUpperCase();
	}
}
