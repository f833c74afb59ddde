/*
 * Thrown when an async or one-way call finds no free semaphore permit and was given no time to
 * wait.
 */
package com.brarolia.rpc.core.exception;

public class RemotingTooMuchRequestException extends RemotingException {

	private static final long serialVersionUID = 4326919581254519654L;

	public RemotingTooMuchRequestException(String message) {
		super(message);
	}

}
