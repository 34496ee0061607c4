package com.elvodex.billing;

/**
 * Thrown when an obfuscated value does not decode.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidationException() {
		super();
	}

	public ValidationException(String message) {
		super(message);
	}
}
