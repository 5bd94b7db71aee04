package com.ralrelia.lling.factory;

import java.util.ArrayList;

public class SeriCodeV2Parse extends SeriCodeParse {

	/**
	 * Read as hex, this gives four bytes, one per encoded mac byte. The loops below run over this
	 * byte count.
	 */
	private String encryptKey = "13524678";
	// known mac prefixes, the index is stored in the serial code
	private ArrayList<String> macPrefixes =  new ArrayList<String>();

	private int[] keys={0x11,0x22,0x33,0x44};

	public SeriCodeV2Parse() {

		// The position of each entry is written into serial codes, so entries must only be
		// appended. Two digits allow indexes up to 99.
		macPrefixes.add("AE:A2");
		macPrefixes.add("44:33");
		macPrefixes.add("46:33");
		macPrefixes.add("00:0E");
		macPrefixes.add("00:29");
		macPrefixes.add("A0:C1");
		macPrefixes.add("00:99");
		macPrefixes.add("A0:01");
		macPrefixes.add("B0:01");
		macPrefixes.add("20:F4");
	}

	/**
	 * One type digit, a two digit prefix index and four bytes as eight hex digits: 1 + 2 + 8 = 11.
	 */
	@Override
	int getSeriCodeLen() {
		return 11;
	}

	/**
	 * Builds the first three mac bytes from fid digits 3 to 10 and the
	 * last three mac bytes from the digits after position 17.
	 */
	@Override
	String parseToMacFromFid(int type, String fid) {

		StringBuilder macBuilder = new StringBuilder();

		macBuilder.append(decimalToHex(Integer.valueOf(fid.substring(3,6)), 2)).append(":");
		macBuilder.append(decimalToHex(Integer.valueOf(fid.substring(6,11)), 4));
		macBuilder.insert(macBuilder.length()-2, ":");
		macBuilder.append(":");

		String partCode = fid.substring(17);
		macBuilder.append(decimalToHex(Integer.valueOf(partCode.substring(0, 4)), 2)).append(":");
		macBuilder.append(decimalToHex(Integer.valueOf(partCode.substring(4)), 4));
		macBuilder.insert(macBuilder.length()-2, ":");

		return macBuilder.toString().toUpperCase();
	}
	
	/**
	 * Left-pads with zeros to specLen, e.g. 3 with length 2 gives "03". Longer numbers are kept
	 * whole.
	 */
	private String intToDecimalStr(int intNum, int specLen) {

		StringBuilder decimalBuilder = new StringBuilder(String.valueOf(intNum));
		for (int i = decimalBuilder.length(); i < specLen; i++) {
			decimalBuilder.insert(0, "0");
		}
		return decimalBuilder.toString();
	}

	/**
	 * 把16进制字符串转换成字节数组
	 * @param hex
	 * @return byte[]
	 */
	private byte[] hexStringToByte(String hex) {
		// Lowercase hex is read as uppercase; any other character maps to -1. A trailing odd
		// character is ignored.
		int len = (hex.length() / 2);
		byte[] result = new byte[len];
		char[] achar = hex.toCharArray();
		for (int i = 0; i < len; i++) {
			int pos = i * 2;
			result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
		}
		return result;
	}
	/**
	 * 16进制字符转数值
	 * @param c
	 * @return byte
	 */
	private byte toByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(Character.toUpperCase(c));
	}

	/**
	 * Builds the serial code from the type, the two digit index of the mac
	 * prefix and the last four mac bytes added bytewise to the key.
	 */
	@Override
	String parseToSeriCodeFromMac(int type, String mac) throws DataFormatError {

		// Dropping the colons and the first four hex characters leaves the last four mac bytes.
		String tempMac = mac.replace(":","").substring(4);
		if (macPrefixes.indexOf(mac.substring(0, 5)) < 0) {
			throw new DataFormatError("MAC:" + mac + " prefix error!");
		}
		StringBuilder seriCodeBuilder = new StringBuilder();
		seriCodeBuilder.append(type)
				.append(intToDecimalStr(macPrefixes.indexOf(mac.substring(0, 5)),2));
		byte[] encryptByte = hexStringToByte(encryptKey);
		byte[] macByte = hexStringToByte(tempMac);
		for(int i= 0; i< encryptByte.length;i++){
			// Java bytes are signed, so the sum is masked to wrap mod 256: 0xF0 + 0x20 becomes
			// 0x10.
			seriCodeBuilder.append(decimalToHex(0xff & (encryptByte[i]+macByte[i]),2));
		}

		return seriCodeBuilder.toString();
	}


	/**
	 * Restores the mac from the prefix index and by subtracting the key
	 * bytewise from the rest of the serial code.
	 */
	@Override
	String parseToMacFromSeriCode(int type, String seriCode) throws DataFormatError {

		// Digits 1 and 2 pick the prefix. An index outside the list throws
		// IndexOutOfBoundsException.
		StringBuilder macBuilder = new StringBuilder(macPrefixes.get(Integer.valueOf(seriCode.substring(1,3))));
		macBuilder .append(":");
		byte[] encryptByte = hexStringToByte(encryptKey);
		byte[] seriByte = hexStringToByte(seriCode.substring(3));
		for(int i= 0; i< encryptByte.length;i++){
			// Subtraction wraps back the same way: 0x10 - 0x20, masked, gives 0xF0.
			macBuilder.append(decimalToHex(0xff & (seriByte[i]-encryptByte[i]),2));
			macBuilder.append(":");
		}
		// Drops the colon left after the last byte.
		macBuilder.deleteCharAt(macBuilder.length()-1);
		return macBuilder.toString().toUpperCase();
	}

	/**
	 * Builds the fid from the prefix "001", the first three mac bytes,
	 * the device name and the last three mac bytes written as decimal digits.
	 */
	@Override
	String parseToFidFromMac(String mac,String deviceName) {

		StringBuilder fidBuilder = new StringBuilder("001");
		fidBuilder.append(hexToDecimalStr(mac.substring(0,2), 3));
		fidBuilder.append(hexToDecimalStr(mac.substring(3,8).replace(":",""), 5));
		fidBuilder.append("0"+deviceName);
		fidBuilder.append("0");
		fidBuilder.append(hexToDecimalStr(mac.substring(mac.length()-8,mac.length()-6), 3));
		fidBuilder.append(hexToDecimalStr(mac.substring(mac.length()-5).replace(":",""), 5));

		return fidBuilder.toString();
	}
}
