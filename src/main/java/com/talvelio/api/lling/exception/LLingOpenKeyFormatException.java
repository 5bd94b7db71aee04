/*
 * Checked exception, with a fixed message, for an open-door key whose format is invalid.
 */
package com.talvelio.api.lling.exception;

/**
 * 开门KEY格式校验异常
 */
public class LLingOpenKeyFormatException extends Exception {

	private static final long serialVersionUID = 1L;

	public LLingOpenKeyFormatException() {
		super("开门KEY格式错误!");
	}

}
