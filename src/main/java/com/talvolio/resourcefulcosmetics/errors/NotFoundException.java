package com.talvolio.resourcefulcosmetics.errors;

/**
 * Unchecked, and thrown when the server answers 404 Not Found.
 */
public class NotFoundException extends RuntimeException {

	/**
	 * The message is fixed, and neither status nor body is carried.
	 */
	public NotFoundException() {
		super("Not found");
	}
}
