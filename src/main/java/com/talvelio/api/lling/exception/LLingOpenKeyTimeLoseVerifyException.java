/*
 * Checked exception, with a fixed message, for an Open Key that fails its time-validity check.
 */
package com.talvelio.api.lling.exception;

/**
 * Open key时效性校验异常
 */
public class LLingOpenKeyTimeLoseVerifyException extends Exception {

	private static final long serialVersionUID = 1L;

	public LLingOpenKeyTimeLoseVerifyException() {
		super("Open key 时效性校验异常!");
	}

}
