package com.talvolio.resourcefulcosmetics.errors;

/**
 * Unchecked, and thrown when the server answers 401 Unauthorized.
 */
public class UnauthorizedException extends RuntimeException {

	/**
	 * The message is fixed, and neither status nor body is carried.
	 */
	public UnauthorizedException() {
		super("Unauthorized");
	}
}
