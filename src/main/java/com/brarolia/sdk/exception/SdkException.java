/*
 * Checked exception that always carries both a message and a cause.
 */
package com.brarolia.sdk.exception;

/**
 * Thrown when the SDK cannot be set up.
 */
public class SdkException extends Exception {

	private static final long serialVersionUID = 1L;

	public SdkException(String message, Throwable cause) {
		super(message, cause);
	}

}
