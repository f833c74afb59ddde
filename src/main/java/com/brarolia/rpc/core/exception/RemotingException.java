/*
 * Checked base of the remoting layer's exceptions, with or without a cause; catching it catches
 * every subclass.
 */
package com.brarolia.rpc.core.exception;

/**
 * Base of the remoting exceptions.
 */
public class RemotingException extends Exception {

	private static final long serialVersionUID = 1L;

	public RemotingException(String message) {
		super(message);
	}

	public RemotingException(String message, Throwable cause) {
		super(message, cause);
	}

}
