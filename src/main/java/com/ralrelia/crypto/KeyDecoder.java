/*
 * Decodes a key string by subtracting a repeating offset string from its characters; decode
 * serializes calls on the class.
 */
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
			// The last hex digit n sets the offset length, and the text is everything before the
			// last n + 1 characters. Each text character has the offset at i % n subtracted, e.g.
			// 'h' (104) minus '1' (49) gives '7' (55).
			int offsetLen = Integer.parseInt(key.substring(key.length()-1), 16);
			String offsets = key.substring(key.length()-offsetLen-1);
			String text = key.substring(0, key.length()-offsetLen-1);
			for (int i=0; i<text.length(); i++){
				char c = (char) (text.charAt(i) - offsets.charAt(i%offsetLen));
				sb.append(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new talveLioDecodeException();
		}
		return sb.toString();
	}
	
	public static String decode(String key) throws talveLioDecodeException{
		synchronized (KeyDecoder.class) {
			return decodeChars(key);
		}
	}

}
