/*
 * Unchecked parameter error with a caller-supplied message; DeviceVerifyUtils catches it to skip a
 * key.
 */
package com.talvelio.api.lling.exception;

/**
 * 参数异常
 */
public class LLingParamsException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public LLingParamsException(String error) {
		super(error);
	}
	
}
