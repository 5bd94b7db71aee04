/*
 * Checked exception with a fixed message, thrown when encrypting text or bytes fails.
 */
package com.ralrelia.encrypt;

/**
 * 加密异常
 * 
 */
public class talveLioEncryptException extends Exception {

    private static final long serialVersionUID = 1L;

    public talveLioEncryptException() {
        super("解码异常!");
    }
    
}
