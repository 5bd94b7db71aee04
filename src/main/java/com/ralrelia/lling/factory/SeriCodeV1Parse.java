package com.ralrelia.lling.factory;

public class SeriCodeV1Parse extends SeriCodeParse {

	/**
	 * Matches the length built by parseToSeriCodeFromMac: one type digit, three digits and five
	 * digits, 1 + 3 + 5 = 9.
	 */
	@Override
	int getSeriCodeLen() {
		return 9;
	}

	/**
	 * Builds the mac from the prefix of the device type and the digits
	 * after position 17 of the fid: the first four digits give one hex byte,
	 * the rest give two hex bytes.
	 */
	@Override
	String parseToMacFromFid(int type, String fid) {

		String partCode = fid.substring(17);
		StringBuilder macBuilder = null;

		switch (type){
			case 2:
			case 3:
				macBuilder = new StringBuilder("44:33:4C:");
				break;
			case 1:
			case 4:
				macBuilder = new StringBuilder("00:0E:0B:");
				break;
		}

		macBuilder.append(decimalToHex(Integer.valueOf(partCode.substring(0, 4)), 2)).append(":");
		macBuilder.append(decimalToHex(Integer.valueOf(partCode.substring(4)), 4));
		// The colon goes before the final two hex characters, which splits the value into two
		// bytes, e.g. "0A1B" becomes "0A:1B".
		macBuilder.insert(macBuilder.length()-2, ":");
		return macBuilder.toString().toUpperCase();

	}

	/**
	 * Builds the serial code from the type, the last mac byte as three
	 * decimal digits and the two bytes before it, swapped, as five decimal digits.
	 */
	@Override
	String parseToSeriCodeFromMac(int type, String mac) {

		StringBuilder seriCodeBuilder = new StringBuilder();
		seriCodeBuilder.append(type)
				.append(hexToDecimalStr(mac.substring(mac.length() - 2), 3));

		StringBuilder tempBuilder = new StringBuilder();
		// These are bytes five and four, in that order. For "AA:BB:CC:DD:EE:FF" this gives "EEDD",
		// written as 61149. With type 2 and last byte 255 the code is "225561149".
		tempBuilder.append(mac.substring(mac.length() - 5, mac.length() - 3));
		tempBuilder.append(mac.substring(mac.length() - 8, mac.length() - 6));

		seriCodeBuilder.append(hexToDecimalStr(tempBuilder.toString(), 5));

		return seriCodeBuilder.toString();
	}

	@Override
	String parseToMacFromSeriCode(int type, String seriCode) throws DataFormatError {

		StringBuilder macBuilder = null;
		switch (type){
			case 1:
			case 4:
				macBuilder =  new StringBuilder("00:0E:0B:");
				break;
			case 2:
			case 3:
				macBuilder =  new StringBuilder("44:33:4C:");
				break;
		}

		// Five decimal digits reach 99999, which is above 0xFFFF. A value needing more than four
		// hex digits cannot be two mac bytes, so it is rejected.
		String temp = decimalToHex(Integer.valueOf(seriCode.substring(seriCode.length()-5)), 4);
		if(temp.length()> 4){
			throw new DataFormatError("seriCode error!!!"+seriCode);
		}

		// the two bytes from the last five digits, swapped back
		macBuilder.append(temp.substring(temp.length()-2)).append(":");
		macBuilder.append(temp.substring(0, 2)).append(":");
		// last byte from digits 1 to 3
		macBuilder.append(decimalToHex(Integer.valueOf(seriCode.substring(1, 4)), 2));
		return macBuilder.toString().toUpperCase();
	}

	/**
	 * Builds the fid from a fixed zero prefix, the device name and the
	 * last three mac bytes written as decimal digits.
	 */
	@Override
	String parseToFidFromMac(String mac,String deviceName) {

		// Eleven zeros, "0", the device name, "0", then the fourth mac byte as three digits and
		// the last two bytes as one five digit number. For "DD:EE:FF" these are "221" and "61183".
		StringBuilder fidBuilder = new StringBuilder("00000000000");
		fidBuilder.append("0"+deviceName);
		fidBuilder.append("0");
		fidBuilder.append(hexToDecimalStr(mac.substring(mac.length()-8,mac.length()-6), 3));
		fidBuilder.append(hexToDecimalStr(mac.substring(mac.length()-5).replace(":",""), 5));
		return fidBuilder.toString();
	}
}
