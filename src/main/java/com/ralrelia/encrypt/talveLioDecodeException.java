/*
 * Checked exception with a fixed message, thrown when decoding an encrypted string fails.
 */
package com.ralrelia.encrypt;

/**
 * 解码异常
 * 
 */
public class talveLioDecodeException extends Exception {
    private static final long serialVersionUID = 1L;

    public talveLioDecodeException() {
        super("编码异常!");
    }
}
