/*
 * Checked exception, with a fixed message, for an Open Key that fails account verification.
 */
package com.talvelio.api.lling.exception;

/**
 * OpenKey帐户校验异常
 */
public class LLingOpenKeyAccountVerifyException extends Exception {

	private static final long serialVersionUID = 1L;

	public LLingOpenKeyAccountVerifyException() {
		super("OpenKey帐户校验异常!");
	}

}
