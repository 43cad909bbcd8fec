package com.talvolio.resourcefulcosmetics.errors;

/**
 * Unchecked, and thrown when the server answers 400 Bad Request.
 */
public class BadRequestException extends RuntimeException {

	/**
	 * The message is fixed, and neither status nor body is carried.
	 */
	public BadRequestException() {
		super("Bad request");
	}
}
