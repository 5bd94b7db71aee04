/*
 * Reversible character-shift cipher whose output carries its own key at the end. encrypt adds key
 * characters to each input character and appends the key followed by one hex digit giving the key
 * length. decode reads that last digit, splits the key off the tail and subtracts. Because that
 * length is a single hex digit, decode only handles keys of 1 to 15 characters.
 */
package com.ralrelia.encrypt;

/**
 * 加解密工具类
 * 
 */
public class talveLioEncryptUtils {
    private talveLioEncryptUtils() {

    }

    /**
     * 加密字符串
     * 
     * @param text
     * @return
     * @throws talveLioEncryptException 
     */
    private static String getEncrypt(String text) throws talveLioEncryptException {
        // Worked example: key "3a53" gives a key length of 3, so only "3a5" is used. Encrypting
        // "A" gives 65 + 51 = 116, which is 't', so the output is "t3a53". Char arithmetic wraps
        // modulo 65536 in both directions, so large characters stay reversible. Empty text yields
        // the key alone. Null text is wrapped as the encrypt exception. An Error is only logged,
        // and the partial builder is returned.
        StringBuilder builder = new StringBuilder();
        try {
            // 该串加密密钥
            String encryptKey = getEncryptKey();
            // 密钥最后一部分转化为密钥长度
            int keyLen = Integer.parseInt(
                    encryptKey.substring(encryptKey.length() - 1), 16);
            for (int i = 0; i < text.length(); i++) {
                char textChar = text.charAt(i);
                char encryptChar = encryptKey.charAt(i % keyLen);
                builder.append((char) (textChar + encryptChar));
            }
            // 密钥添加到加密后的字符串末尾
            builder.append(encryptKey);
        } catch (Exception e) {
            e.printStackTrace();
            throw new talveLioEncryptException();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * 加密字节数组
     * 
     * @param text
     * @return
     * @throws talveLioEncryptException 
     */
    private static String getEncrypt(byte[] text) throws talveLioEncryptException {
        // Each byte is first made unsigned (0 to 255) and then offset by an ASCII digit of the
        // timestamp key. The key's length is appended in hex, just as in the string form.
        StringBuilder builder = new StringBuilder();
        try {
        // 以当前时间戳作为密钥
        byte[] encryptKey = getEncryptByteKey();
        int keyLen = encryptKey.length;
        for (int i = 0; i < text.length; i++) {
            byte textChar = text[i];
            byte encryptChar = encryptKey[i % keyLen];
            builder.append((char) ((textChar & 0xff) + encryptChar));
        }
        // 密钥及其长度(16进制)添加到加密后的字符串末尾，与字符串加密相同
        builder.append(new String(encryptKey)).append(Integer.toHexString(keyLen));

        } catch (Exception e) {
            e.printStackTrace();
            throw new talveLioEncryptException();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    public static String encrypt(String text) throws talveLioEncryptException {
        return getEncrypt(text);
    }

    public static String encrypt(byte[] text) throws talveLioEncryptException {
        return getEncrypt(text);
    }

    private static String getEncryptKey() {
        // 生成1-15的随机数
        int len = (int) (Math.random() * 15 + 1);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < len; i++) {
            builder.append(Integer.toHexString((int) (Math.random() * 15 + 1)));
        }
        // 密钥长度16进制粘到加密串尾部
        builder.append(Integer.toHexString(len));
        return builder.toString();
    }

    private static byte[] getEncryptByteKey() {
        // The decimal digits of the current millisecond time form the key. For decode to read it
        // back, their count must stay at most 15.
        long currTimeMill = System.currentTimeMillis();
        return String.valueOf(currTimeMill).getBytes();
    }

    private static String getDecodeStr(String encrypt) throws talveLioDecodeException {
        StringBuilder builder = new StringBuilder();

        try {
            // The last character gives the key length n. The key is the final n+1 characters,
            // which include the length digit, and everything before that is the text. Input
            // shorter than n+1 characters, a non-hex last character, or a final '0' with non-empty
            // text fails here. That failure becomes the decode exception.
            int keyLen = Integer.parseInt(encrypt.substring(encrypt.length() - 1), 16);
            String encryptKey = encrypt.substring(encrypt.length() - keyLen - 1);
            String text = encrypt.substring(0, encrypt.length() - keyLen - 1);

            for (int i = 0; i < text.length(); i++) {
                char textChar = text.charAt(i);
                char encryptChar = encryptKey.charAt(i % keyLen);
                builder.append((char) (textChar - encryptChar));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new talveLioDecodeException();
        }

        return builder.toString();
    }

    public static String decode(String encrypt) throws talveLioDecodeException {
        // Decoding runs under the class lock, so concurrent decode calls are serialized. encrypt
        // does not take this lock.
        synchronized (talveLioEncryptUtils.class) {
            return getDecodeStr(encrypt);
        }
    }
}
