/*
 * Builds its message from the address, for example "connect to <host:9000> failed", and holds no
 * cause.
 */
package com.brarolia.rpc.core.exception;

/**
 * Thrown when no connection to the address can be had.
 */
public class RemotingConnectException extends RemotingException {

	private static final long serialVersionUID = 1L;

	public RemotingConnectException(String addr) {
		super("connect to <" + addr + "> failed");
	}

}
