/*
 * A remoting exception that carries only a message, with no cause.
 */
package com.brarolia.rpc.core.exception;

/**
 * Thrown for a message or setting that cannot be handled.
 */
public class RemotingCommandException extends RemotingException {

	private static final long serialVersionUID = 1L;

	public RemotingCommandException(String message) {
		super(message);
	}

}
