package com.ralrelia.crypto;

import com.ralrelia.encrypt.talveLioDecodeException;

/**
 * 秘钥解码器
 */
public class KeyDecoder {
	
	private KeyDecoder(){
		
	}

	// 末位十六进制数字给出尾部偏移串的长度，其余字符逐个减去偏移串中对应字符
	private static String decodeChars(String key) throws talveLioDecodeException{
		StringBuilder sb = new StringBuilder();
		try {
			int vPosV = Integer.parseInt(key.substring(key.length()-1), 16);
			String specialChar = key.substring(key.length()-vPosV-1);
			String tempKey = key.substring(0, key.length()-vPosV-1);
			for (int i=0; i<tempKey.length(); i++){
				char c = (char) (tempKey.charAt(i) - specialChar.charAt(i%vPosV));
				sb.append(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new talveLioDecodeException();
		}
		return sb.toString();
	}
	
	public static String decode(String key) throws talveLioDecodeException{
		String decodeStr = null;
		synchronized (KeyDecoder.class) {
			decodeStr = decodeChars(key);
		}
		
		return decodeStr;
	}

}
