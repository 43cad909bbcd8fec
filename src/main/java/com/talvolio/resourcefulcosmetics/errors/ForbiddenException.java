package com.talvolio.resourcefulcosmetics.errors;

/**
 * Unchecked, and thrown when the server answers 403 Forbidden.
 */
public class ForbiddenException extends RuntimeException {

	/**
	 * The message is fixed, and neither status nor body is carried.
	 */
	public ForbiddenException() {
		super("Forbidden");
	}
}
