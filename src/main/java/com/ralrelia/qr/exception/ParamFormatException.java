/*
 * Throwable subclass that carries a message describing a badly formatted parameter.
 */
package com.ralrelia.qr.exception;

public class ParamFormatException extends Throwable{

	private static final long serialVersionUID = 1L;
	public ParamFormatException(String err) {
		super(err);
	}
}
