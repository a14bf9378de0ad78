/*
 * Checked exception for application errors, carrying an optional numeric error ID that stays -1
 * unless a constructor or the setter supplies one.
 */
package com.zennoro.inform.oiu.utils;

import java.lang.reflect.InvocationTargetException;

public class OIUException extends Exception {

	protected int errorID = -1;

	public OIUException() {
		super("Generic exception");
	}

	public OIUException(String message) {
		super(message);

	}

	public OIUException(Throwable ex) {
		super(ex);
	}

	/**
	 * Unwraps a reflective call failure, so the invoked code's own exception becomes the cause.
	 */
	public OIUException(InvocationTargetException e) {
		this(e.getCause());
	}

	public OIUException(String message, Throwable cause) {
		super(message, cause);
	}

	public OIUException(String message, int errorID) {
		super(message);
		this.errorID = errorID;
	}

	public int getErrorID() {
		return errorID;
	}

	public void setErrorID(int errorID) {
		this.errorID = errorID;
	}

}
