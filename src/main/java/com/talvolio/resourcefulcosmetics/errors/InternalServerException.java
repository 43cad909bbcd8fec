/*
 * Unchecked error for unexpected HTTP responses that carries the status code. The one-argument
 * constructor uses the message "Server error".
 */
package com.talvolio.resourcefulcosmetics.errors;

public class InternalServerException extends RuntimeException {

	private final int statusCode;

	public InternalServerException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public InternalServerException(int statusCode) {
		super("Server error");
		this.statusCode = statusCode;
	}

	public int statusCode() {
		return statusCode;
	}
}
