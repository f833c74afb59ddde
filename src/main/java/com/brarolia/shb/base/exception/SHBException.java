/*
 * Checked exception for application errors, built from a message, a cause, or both, which are
 * passed to Exception.
 */
package com.brarolia.shb.base.exception;

public class SHBException extends Exception {
	
	private static final long serialVersionUID = 3495523349831087463L;

	public SHBException(String detailMessage) {
		super(detailMessage);
	}

	public SHBException(Throwable throwable) {
		super(throwable);
	}

	public SHBException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
}
